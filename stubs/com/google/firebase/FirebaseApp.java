// Stand-in for Firebase's FirebaseApp (firebase-common): the default app, which the real SDK sets up
// from its init provider; here it takes the running application's context.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static FirebaseApp getInstance() {
        try {
            return new FirebaseApp((Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Context getApplicationContext() {
        return context;
    }
}
