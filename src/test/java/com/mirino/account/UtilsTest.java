/*
 * Each test writes device settings with setting() and then calls Utils; the asserts show that
 * Utils reads those settings on every call rather than once.
 */
package com.mirino.account;

import com.mirino.account.utils.Utils;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The header, device and feature rules that the jobs rest on. */
public class UtilsTest extends HostedTest {

    @Test
    public void headersCarryDeviceSettingsInServerForm() {
        setting("bst.config.country", "fr");
        setting("bst.config.version", "4.1.0");
        setting("bst.config.GlMode", "1");
        // The headers come from the device settings and the arguments: the country is upper-cased,
        // and the email and source are lower-cased.
        Map<String, String> headers = Utils.getHeaderForUrl(app, "t", "User@Example.COM", "Get_Premium_Top_Bar");

        assertEquals("FR", headers.get("x-bs-country"));
        // The agent joins the OEM (here the default, bluestacks), the product version and a device
        // id with slashes, then adds gzip.
        assertEquals("bluestacks/4.1.0/standin0-0000-0000-0000-device000001 gzip", headers.get("x-bs-user-agent"));
        assertEquals("true", headers.get("x-bs-gl-mode"));
        assertEquals("user@example.com", headers.get("x-bs-app-email"));
        assertEquals("get_premium_top_bar", headers.get("x-bs-app-source"));

        // Changing GlMode between two calls flips the header from true to false, so nothing is
        // kept from the first call.
        setting("bst.config.GlMode", "0");
        assertEquals("false", Utils.getHeaderForUrl(app, "t", EMAIL, "s").get("x-bs-gl-mode"));
    }

    @Test
    public void oemAndProductVersionFallBack() {
        // With no OEM setting the answer is bluestacks; ro.product.oem wins over bst.config.oem,
        // and either one is lower-cased.
        assertEquals("bluestacks", Utils.getOEM(app));
        setting("bst.config.oem", "Mirino");
        assertEquals("mirino", Utils.getOEM(app));
        setting("ro.product.oem", "Vendor");
        assertEquals("vendor", Utils.getOEM(app));

        setting("ro.product.version", "2.0");
        assertEquals("2.0", Utils.getProdVersion(app));
        // Once both are set, bst.config.version wins over ro.product.version.
        setting("bst.config.version", "4.1.0");
        assertEquals("4.1.0", Utils.getProdVersion(app));
    }

    @Test
    public void popupsAreDisabledByTheirFeatureBitOnly() {
        // With no setting, popups stay on. 0xFFFFF sets bits 0 to 19 and still leaves them on,
        // while 0x100001 (bits 0 and 20) turns them off, so bit 20 is what decides.
        assertFalse(Utils.isPopupDisabled(app));
        setting("bst.config.appsfeatures", String.valueOf(0xFFFFF));
        assertFalse(Utils.isPopupDisabled(app));
        setting("bst.config.appsfeatures", String.valueOf(0x100001));
        assertTrue(Utils.isPopupDisabled(app));
    }
}
