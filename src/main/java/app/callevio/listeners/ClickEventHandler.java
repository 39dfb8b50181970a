/*
 * Click handler for links in setup-wizard text, where the constructor's mode, mapped through
 * EnumOrdinals.ordinal, picks the link. Ordinal 0 opens the terms URI and ordinal 1 opens the
 * privacy URI, each followed by a screen-tracking call. Any other ordinal does nothing.
 */
package app.callevio.listeners;

import com.sonyericsson.androidapp.callevio.SetupWizardActivity;
import com.sonyericsson.androidapp.callevio.adobe.TrackingWrapper;
import com.sonyericsson.androidapp.callevio.helper.MovementMethod;
import com.sonyericsson.androidapp.callevio.util.AppUtil;
import com.sonyericsson.androidapp.callevio.util.URIUtil;

import enums.EnumOrdinals;

public final class ClickEventHandler implements MovementMethod.ClickEvent {

    public final SetupWizardActivity activity;
    public final int mode;

    public ClickEventHandler(SetupWizardActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick() {
        // The branch is chosen by the mapped ordinal, not by the raw mode value.
        int type = EnumOrdinals.ordinal(mode);
        SetupWizardActivity ctx = activity;

        switch (type) {
            case 0:
                // The URI is opened first, so the tracking label is recorded only after openUri
                // returns.
                AppUtil.openUri(ctx, URIUtil.getTermsUri(ctx));
                TrackingWrapper.trackScreen("利用規約リンク（OOBE）", false);
                break;
            case 1:
                AppUtil.openUri(ctx, URIUtil.getPrivacyUri(ctx));
                TrackingWrapper.trackScreen("プライバシーポリシーリンク（OOBE）", false);
                break;
        }
    }
}
