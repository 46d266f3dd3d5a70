/*
 * Gson model holding the about-us and privacy-policy objects, each read from its JSON key and left
 * null when the key is absent.
 */
package com.lanlador.khudarji.models.lookup;

import com.google.gson.annotations.SerializedName;

public class LookUpData {

    @SerializedName("about_us")
    private AboutUs mAboutUs;
    @SerializedName("privacy_policy")
    private PrivacyPolicy mPrivacyPolicy;

    public AboutUs getAboutUs() {
        return mAboutUs;
    }

    public void setAboutUs(AboutUs aboutUs) {
        mAboutUs = aboutUs;
    }

    public PrivacyPolicy getPrivacyPolicy() {
        return mPrivacyPolicy;
    }

    public void setPrivacyPolicy(PrivacyPolicy privacyPolicy) {
        mPrivacyPolicy = privacyPolicy;
    }

}
