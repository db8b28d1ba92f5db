package com.tellevan.host;

// The start command (see README): runs the app under Robolectric as a phone would, from the
// manifest's Application and launcher activity, with a floodlight and a plant light in Bluetooth
// range (and Bluetooth on, unless -Dstart.bluetooth=off), then writes a picture of the screen and
// prints the texts shown on it.

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        new FirmwareServer().start();
        Lamps.put(1, "A4:C1:38:00:00:01");
        Lamps.put(2, "A4:C1:38:00:00:02");
        if (!"off".equals(System.getProperty("start.bluetooth"))) {
            Lamps.bluetoothOn();
        }
        Phone phone = new Phone();
        phone.launch();
        phone.run(Long.getLong("start.millis", 3000));
        File picture = new File(System.getProperty("start.picture", "target/start.png"));
        phone.screenshot(picture);
        System.out.println("Screen of " + phone.top().getClass().getName() + " written to " + picture);
        for (String text : phone.texts()) {
            System.out.println("  " + text);
        }
    }
}
