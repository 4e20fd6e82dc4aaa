/*
 * Handles the "nativeRatingPrompt" channel call by asking Google Play for review info and then
 * launching the in-app review flow. The Result is answered once on each path: true after the flow
 * completes, false if the request fails or an exception is thrown while starting it. Other method
 * names are ignored.
 */
package com.fendefen.fastingtime.helpers;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class StoreHelper {
    public void processChannelMessage(Activity activity, MethodChannel.Result result, MethodCall call){
        if (call.method.equals("nativeRatingPrompt")){
            try{
                ReviewManager reviewManager = ReviewManagerFactory.create(activity);

                //Make an API call to Google Play.
                reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        //We can get the ReviewInfo object.
                        Task<Void> launchReviewFlow = reviewManager.launchReviewFlow(activity, task.getResult());
                        // Answers true whenever the launch task completes, whatever its outcome,
                        // because its success or failure is never checked.
                        launchReviewFlow.addOnCompleteListener(taskLaunchGP -> {
                            result.success(true);
                        });
                    } else {
                        result.success(false);
                    }
                });
            }
            catch(Exception e){
                // Catches only exceptions thrown while creating the manager or starting the
                // request. Exceptions raised later inside the listeners are not caught here.
                result.success(false);
            }
        }
    }
}
