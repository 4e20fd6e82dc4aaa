/*
 * Connects Flutter method-channel calls to the Google User Messaging Platform consent SDK.
 * processChannelMessage stores the caller's Result in channelResult and then dispatches on the
 * method name. The asynchronous paths (load, loadForm, show and loadAndShow) answer later from SDK
 * callbacks through that stored field, so each answer goes to whichever Result was stored last.
 * consentInformation and consentForm are filled by load and then loadForm. show, isRequired and
 * hasConsentForm depend on that sequence having completed earlier.
 */
package com.fendefen.fastingtime.helpers;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import android.app.Activity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class GDPRHelper {
  /**
   * Result of the most recent channel call. Callbacks read it when the SDK finishes, so it must be
   * assigned before any method that answers asynchronously runs.
   */
  MethodChannel.Result channelResult;

  private static GDPRHelper _instance;
  /**
   * Created lazily on first use, so a single instance keeps the consent state shared across all
   * channel calls.
   */
  public static GDPRHelper getInstance(){
    if (_instance == null){
      _instance = new GDPRHelper();
    }

    return _instance;
  }
  private ConsentInformation consentInformation;
  private ConsentForm consentForm;

  /**
   * True only after load has set consentInformation, loadForm has stored a form, and the SDK still
   * reports a form available.
   */
  private boolean hasConsentForm(){
    if (consentInformation == null || consentForm == null)
      return false;

    return consentInformation.isConsentFormAvailable();
  }

  /**
   * Needs the same fully loaded state as hasConsentForm. Only a REQUIRED status counts, so
   * OBTAINED, NOT_REQUIRED and UNKNOWN all give false.
   */
  private boolean isRequired(){
    if (consentInformation == null || consentForm == null || !consentInformation.isConsentFormAvailable())
      return false;

    return consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED;
  }

  /**
   * Requests a consent info update with the under-age tag off. If a form is available, the answer
   * is left to loadForm. Otherwise the call answers true when no form exists and false when the
   * update fails.
   */
  private void load(Activity context){
    ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();

    consentInformation = UserMessagingPlatform.getConsentInformation(context);
    consentInformation.requestConsentInfoUpdate(
            context,
            params,
            new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
              @Override
              public void onConsentInfoUpdateSuccess() {
                if (consentInformation.isConsentFormAvailable()) {
                  // The channel is not answered here; loadForm's callbacks send the reply.
                  loadForm(context);
                }
                else{
                  channelResult.success(true);
                }
              }
            },
            new ConsentInformation.OnConsentInfoUpdateFailureListener() {
              @Override
              public void onConsentInfoUpdateFailure(FormError formError) {
                channelResult.success(false);
              }
            });
  }
  private void loadForm(Activity activity){
    UserMessagingPlatform.loadConsentForm(activity,
            new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
              @Override
              public void onConsentFormLoadSuccess(ConsentForm cf) {
                // Kept so that show can present it later and hasConsentForm can report it.
                consentForm = cf;

                channelResult.success(true);
              }
            },
            new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
              @Override
              public void onConsentFormLoadFailure(FormError formError) {
                channelResult.success(false);
              }
            });
  }
  /**
   * Without a loaded form the call answers false at once. After dismissal, the answer is true only
   * if the status is now OBTAINED, so a form closed while consent is still REQUIRED answers false.
   */
  private void show(Activity context){
    if (consentForm != null) {
      consentForm.show(context, new ConsentForm.OnConsentFormDismissedListener() {
        @Override
        public void onConsentFormDismissed(FormError formError) {
          consentInformation.getConsentStatus();

          // Reloads the form for the next show without answering: this callback answers.
          UserMessagingPlatform.loadConsentForm(context, cf -> consentForm = cf, error -> {});

          boolean result = consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED;
          channelResult.success(result);
        }
      });
    }
    else{
      channelResult.success(false);
    }
  }
  /**
   * False until load or loadAndShow has fetched consentInformation.
   */
  public boolean canRequestAds(){
    if (consentInformation != null)
      return consentInformation.canRequestAds();

    return false;
  }
  /**
   * Short-circuit order matters: when hasConsentForm is false, which includes before any load, the
   * result is true without touching consentInformation, so a null field is never dereferenced.
   */
  public boolean hasConsent(){
    return !hasConsentForm()
            || consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED
            || consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED;
  }
  /**
   * Runs independently of load and show and never sets consentForm, so hasConsentForm and
   * isRequired stay false unless load also ran. It answers true whenever the SDK reports no form
   * error, including when no form needed to be shown.
   */
  public void loadAndShow(Activity activity){
    final GDPRHelper helper = this;
    final Activity context = activity;
    final ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();

    consentInformation = UserMessagingPlatform.getConsentInformation(context);
    consentInformation.requestConsentInfoUpdate(
            context,
            params,
            //next function
            () -> {
              UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                      context,
                      formError -> {
                        if (formError != null) {
                          helper.channelResult.success(false);
                          return;
                        }

                        helper.channelResult.success(true);
                      }
              );
            },
            //error function
            formError -> {
              helper.channelResult.success(false);
            }
    );
  }

  public void processChannelMessage(Activity activity, MethodChannel.Result result, MethodCall call){
    // Stored before dispatch, because the asynchronous branches answer through this field rather
    // than through the parameter.
    channelResult = result;
    if (call.method.equals("load")){
      load(activity);
    }
    else if (call.method.equals("show")){
      show(activity);
    }
    else if (call.method.equals("isRequired")){
      boolean required = isRequired();
      channelResult.success(required);
    }
    else if (call.method.equals("hasConsentForm")){
      boolean hasForm = hasConsentForm();
      channelResult.success(hasForm);
    }
    else if (call.method.equals("canRequestAds")){
      boolean canRequestAds = canRequestAds();
      channelResult.success(canRequestAds);
    }
    else if (call.method.equals("loadAndShow")){
      loadAndShow(activity);
    }
    else if (call.method.equals("reset")){
      reset();
      channelResult.success(true);
    }
  }

  /**
   * Clears stored consent only once a status other than UNKNOWN exists. The channel still answers
   * true when nothing was reset.
   */
  public void reset(){
    if (consentInformation != null && consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.UNKNOWN){
      consentInformation.reset();
    }
  }
}
