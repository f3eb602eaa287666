package com.chinamobile.cmi.jego.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.chinamobile.cmi.jego.Host;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.zenrimex.lemon.shadow.MtcPeer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Capability discovery, on a fresh install with contacts of its own. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogs.class)
public class CapabilityDiscoveryTest {

    {
        Host.fresh();
    }

    @Before
    public void freshInstall() {
        MediaFiles.install();
        SystemContacts.install();
    }

    /**
     * After login the contacts' numbers are asked for their capabilities; a Jego user is marked, others not.
     * The batch's first query goes out at once; a later one may wait for the next batch, since a query that has run
     * already shortens the list that the scheduling loop counts.
     */
    @Test
    public void capabilityDiscovery() throws Exception {
        SystemContacts.add("Kim", "Ko", "13800000023");
        SystemContacts.add("Lin", "Li", "13800000024");
        MtcPeer.capabilities("+85213800000023", 15);
        ContactJobsTest.login("13800138023");
        assertTrue(Host.until(() -> ContactManager.getInstance().getPhoneByPhoneNumber("13800000023")
                .getLastRCSCheckTime() != null, 20000));
        Phone user = ContactManager.getInstance().getPhoneByPhoneNumber("13800000023");
        assertTrue(user.getIsRcseFriend());
        assertEquals(15, user.getRcsCapability());
        assertFalse(ContactManager.getInstance().getPhoneByPhoneNumber("13800000024").getIsRcseFriend());
    }
}
