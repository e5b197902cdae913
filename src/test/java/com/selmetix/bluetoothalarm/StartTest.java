package com.selmetix.bluetoothalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selmetix.bluetoothalarm.ui.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.shutDown();
    }

    @Test
    public void welcomeThenHomeConnected() throws Exception {
        HomeActivity home = phone.connected();
        assertEquals("Connected", Phone.text(home, R.id.connectBtn));
        System.out.println(Phone.texts(home.getWindow().getDecorView(), new java.util.ArrayList<>()));
        assertNotNull(phone.app.deviceInfo.timeInfo);
        assertTrue(phone.app.isForeground);
    }
}
