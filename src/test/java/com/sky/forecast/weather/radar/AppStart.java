package com.sky.forecast.weather.radar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.sky.forecast.weather.radar.froweather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (README: mvn test -Dtest=AppStart), not a test: the pom keeps it out of mvn test.
 * Runs the weather service stand-in on a local port, launches MainScreen as the launcher does,
 * prints the title and the shown temperature and writes screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainScreen screen = TestSupport.launch(null);
        ViewPager pager = screen.getPager();
        View page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter())
                .getItem(pager.getCurrentItem()).getView();
        TextView temperature = page.findViewById(R.id.tvTemperature);
        TextView unit = page.findViewById(R.id.current_temp_unit_symbol);
        System.out.println("Title: " + ((TextView) screen.findViewById(R.id.tvTitle)).getText());
        System.out.println("Temperature: " + temperature.getText() + unit.getText());
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: screen.png");
    }
}
