/*
 * Holds the fields of one bug report, filled by the caller. buildDescription loads the stack
 * config and appends a block of version and device lines to the user's description.
 * getStackProduct returns null until buildDescription has loaded that config, so ReportSender
 * calls buildDescription before reading the product.
 */
package com.oblafen.service.logger;

import android.os.Build;

import java.io.IOException;

public class ReportData {
    public String description;
    public String summary;
    public String severity;
    public String clientVersion;
    public String nativeVersion;
    public String imsVersion;
    public String[] logFiles;
    public boolean includeLogs;
    
    /**
     * Set only by buildDescription.
     */
    private oblafen.config.AppSettings stackConfig;
    
    public String getStackProduct() {
        return stackConfig != null ? stackConfig.product : null;
    }

    public String buildDescription() throws IOException {
                
        // Reloaded on every call.
        stackConfig = oblafen.config.NetworkConfigLoader.loadConfig("/com/meldevo/beam/app/config.xml");
        
        StringBuilder sb = new StringBuilder();

        // A null description is appended as the text "null".
        sb.append(description);
       
        sb.append("\r\n\r\n##### posted from mobile #####");
        sb.append("\r\n## EAB version: ");
        sb.append(clientVersion);

        sb.append("\r\n## IMS Service version: ");
        sb.append(imsVersion);

        sb.append("\r\n## Native build version: ");
        sb.append(nativeVersion);

        sb.append("\r\n## Android SDK: ");
        @SuppressWarnings("deprecation")
        String sdkVersion = Build.VERSION.SDK;
        sb.append(sdkVersion);
        sb.append(" - ");
        
        int sdk = Build.VERSION.SDK_INT;
        sb.append(sdk);

        sb.append("\r\n## Manufacturer: ");
        sb.append(Build.MANUFACTURER);

        sb.append("\r\n## Model: ");
        sb.append(Build.MODEL);

        sb.append("\r\n## Device: ");
        sb.append(Build.DEVICE);

        sb.append("\r\n## Product: ");
        sb.append(Build.PRODUCT);

        sb.append("\r\n## StackConfig.product: ");
        sb.append(stackConfig.product);
        
        sb.append("\r\n## stackConfig.buildVersion: ");
        sb.append(stackConfig.buildVersion);
        
        return sb.toString();
    }
}
