// Stand-in for Firebase Cloud Messaging's token service (FirebaseMessaging.getToken()), which is not rebuilt here:
// gives this app instance's push token as a completed Task. The token is made once per install (random bytes, kept
// in the app's own preferences) and stays the same until the app's data is cleared, as an FCM token does.
package standin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Base64;

public final class FcmToken {
    private FcmToken() {
    }

    public static synchronized Task<String> getToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("standin.fcm", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
            preferences.edit().putString("token", token).commit();
        }
        // The Task is complete on return, whereas FCM's getToken may complete later.
        return Tasks.forResult(token);
    }
}
