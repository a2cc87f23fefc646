package com.telravio.agent.samsung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telravio.agent.samsung.aidl.IKnoxAgentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContainerTest {

    @Test
    public void knox2ContainerIsCreated() throws Exception {
        Host.start();
        IKnoxAgentService knox = Host.withContainer();
        assertEquals(91, knox.getContainerStatus());
        assertTrue(knox.doesContainerExist());
        assertTrue(knox.hasOwnContainers());
    }

    @Test
    public void knox1ContainerIsCreated() throws Exception {
        Host.start(true);
        IKnoxAgentService knox = Host.withContainer();
        assertEquals("KNOX_ENTERPRISE_SDK_VERSION_1_2_0", knox.getSdkVersion());
        assertEquals(91, knox.getContainerStatus());
        assertTrue(knox.doesContainerExist());
        assertTrue(knox.hasOwnContainers());
    }
}
