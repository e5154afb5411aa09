package com.pelravex.localcontrol.andserver.processor.generator;

import android.content.Context;

import com.pelravex.localcontrol.AppWebConfig;
import com.yanzhenjie.andserver.framework.config.Delegate;
import com.yanzhenjie.andserver.framework.config.Multipart;
import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.framework.website.Website;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ConfigRegister implements OnRegister {

    private Map<String, WebConfig> mMap = new HashMap<>();

    public ConfigRegister() {
        // The "default" entry is the fallback for every group that has no entry of its own.
        mMap.put("default", new com.pelravex.localcontrol.AppWebConfig());
    }

    /**
     * Applies the web config of the given group, or the default one, to the register.
     *
     * @param context  The context.
     * @param config   The group config.
     * @param register The controller register table.
     */
    @Override
    public void onRegister(Context context, String config, Register register) {
        // A group name with no mapping, null included, falls back to the default config.
        WebConfig webConfig = mMap.get(config);
        if (webConfig == null) {
            webConfig = mMap.get("default");
        }
        if (webConfig != null) {
            Delegate delegate = Delegate.newInstance();
            webConfig.onConfig(context, delegate);

            List<Website> websites = delegate.getWebsites();
            // A null or empty website list adds no adapters, but the multipart setting is still
            // applied below.
            if (websites != null && !websites.isEmpty()) {
                for (Website website: websites) {
                    register.addAdapter(website);
                }
            }

            Multipart multipart = delegate.getMultipart();
            register.setMultipart(multipart);
        }
    }
}
