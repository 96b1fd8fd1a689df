/*
 * Writes name=corenut to a temporary file, points the system property corenut.config at it, and
 * expects PropertiesConfigUtils to read the value back.
 */
package org.garvovex.corenut.commons.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class PropertiesConfigUtilsTest {

    @Test
    public void readsTheFileNamedBySystemProperty() throws Exception {
        File file = File.createTempFile("config", ".properties");
        // The file is deleted only when the JVM exits, and the system property stays set for later
        // tests in the same JVM.
        file.deleteOnExit();
        FileWriter writer = new FileWriter(file);
        writer.write("name=corenut\n");
        writer.close();
        System.setProperty("corenut.config", file.getPath());
        assertEquals("corenut", PropertiesConfigUtils.getInstance().getValueByKey("name"));
    }
}
