/*
 * Tests how DeepLinkController matches a link's scheme and host to a registered Unity function and
 * sends the query parameters as JSON. setUp clears the controller's static object name, command
 * map and held link, so no test sees another test's registrations.
 */
package com.valvizo.BejeweledSkies;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkControllerTest {
    @Before
    public void setUp() {
        UnityPlayer.messages.clear();
        DeepLinkController.objectName = null;
        DeepLinkController.functionNameMap = null;
        DeepLinkController.intentUri = null;
    }

    @Test
    public void aLinkOpenedBeforeRegistrationIsDeliveredWhenTheObjectRegisters() {
        DeepLinkController.RegisterDeepLinkCommand("shop", "bejskies-android", "OnShopLink");
        // The link arrives before any object is registered, so nothing is sent yet.
        Robolectric.buildActivity(DeepLinkController.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bejskies-android://shop?item=gems&count=5"))).setup();
        assertTrue(UnityPlayer.messages.isEmpty());

        DeepLinkController.RegisterDeepLinkObject("DeepLinks");
        String[] message = UnityPlayer.messages.get(0);
        assertEquals("DeepLinks", message[0]);
        assertEquals("OnShopLink", message[1]);
        // Either key order is accepted, because the order of keys in the JSON object is not fixed.
        assertTrue(message[2], message[2].equals("{\"item\":\"gems\",\"count\":\"5\"}") || message[2].equals("{\"count\":\"5\",\"item\":\"gems\"}"));

        // Registering again does not resend the held link, so the count stays at one.
        DeepLinkController.RegisterDeepLinkObject("DeepLinks");
        assertEquals(1, UnityPlayer.messages.size());
    }

    @Test
    public void anUnregisteredHostOrSchemeIsDropped() {
        DeepLinkController.RegisterDeepLinkObject("DeepLinks");
        DeepLinkController.RegisterDeepLinkCommand("shop", "bejskies-android", "OnShopLink");
        // An unregistered host and an unregistered scheme both produce no message.
        DeepLinkController.HandleURL("bejskies-android://news?id=1");
        DeepLinkController.HandleURL("other://shop?id=1");
        assertTrue(UnityPlayer.messages.isEmpty());

        // Registering the same host again replaces its function. A repeated key keeps its first
        // value, so a=1&a=2 gives {"a":"1"}.
        DeepLinkController.RegisterDeepLinkCommand("shop", "bejskies-android", "OnShop2");
        DeepLinkController.HandleURL("bejskies-android://shop?a=1&a=2");
        assertArrayEquals(new String[] { "DeepLinks", "OnShop2", "{\"a\":\"1\"}" }, UnityPlayer.messages.get(0));
    }
}
