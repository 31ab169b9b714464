/*
 * Reads the screen only after host.run(), so what is printed is the state MainActivity settles in.
 * The picture comes from drawing the window's decor view into a bitmap of the same size.
 */
package com.velronor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app the way a user does, on the simulated device: launches MainActivity, prints what
 * its screen shows and saves a picture of it as target/main-screen.png. Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Host host = new Host(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.run();

        RecyclerView modes = main.findViewById(R.id.mode_list);
        // The view under the list's centre is the selected mode; the cast assumes the items are
        // TextViews, and a gap at the centre would give null.
        View centred = modes.findChildViewUnder(modes.getWidth() / 2f, modes.getHeight() / 2f);
        System.out.println("switch: " + (((CompoundButton) main.findViewById(R.id.switcher)).isChecked() ? "on" : "off")
                + ", torch: " + (host.torch() ? "lit" : "dark"));
        System.out.println("mode: " + ((TextView) centred).getText());
        System.out.println("timer: " + ((TextView) main.findViewById(R.id.off_timer_tv)).getText());
        System.out.println("battery: " + ((TextView) main.findViewById(R.id.bat_lvl_tv)).getText());
        System.out.println("buttons: " + ((Button) main.findViewById(R.id.bttn_screen)).getText()
                + ", " + ((Button) main.findViewById(R.id.bttn_sttngs)).getText());

        View root = main.getWindow().getDecorView();
        // NATIVE graphics mode, set on the class, is what makes Robolectric draw real pixels into
        // this bitmap.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // FileOutputStream doesn't create folders, so target must exist, as it does once Maven has
        // built the project.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/main-screen.png");
    }
}
