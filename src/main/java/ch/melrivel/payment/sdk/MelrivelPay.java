/*
 * Starts an external payment app for a token and reports the outcome to a ResultHandler through a
 * headless fragment. payWithToken builds the fragment, keeps it over configuration changes and
 * adds it to the activity; onAttach then checks the token and handler, builds the intent and
 * starts the app for a result. onActivityResult maps the returned code to a MelrivelPayResult.
 * Every outcome goes through deliverResult, which calls the handler and removes the fragment. A
 * static table, filled once when the class loads, supplies the fragment tag, intent action, extra
 * key and token pattern.
 */
package ch.melrivel.payment.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

public class MelrivelPay extends Fragment {

    private ResultHandler resultHandler;
    private String token;
    private Activity activity;

    /**
     * Same table slot that createIntent reads directly for the action.
     */
    private final String intentAction = lookupTable[2];
    /**
     * Request code that onActivityResult compares against, so results for other requests are
     * ignored.
     */
    private final int requestCode = 123246345;
    private final String extraKey = lookupTable[1];
    private final int resultCodeOk = Activity.RESULT_OK;
    private final int attempts = 5;




    /**
     * The activity must be stored before the add, because onAttach compares it with the attaching
     * activity to tell a first attach from a reattach.
     */
    public static void payWithToken(String token, ResultHandler resultHandler, Activity activity) {
        MelrivelPay fragment = new MelrivelPay();
        // Retained, the instance and its fields survive activity recreation while the payment app
        // is open.
        fragment.setRetainInstance(true);
        fragment.resultHandler = resultHandler;
        fragment.activity = activity;
        fragment.token = token;
        activity.getFragmentManager().beginTransaction().add(fragment, lookupTable[0]).commit();
    }

    @Override
    public void onAttach(Activity activity) {
        // Read once, so every check in this call sees the same value; when it is 0, each branch
        // returns after delivering one result.
        int flowFlag = MelrivelPayResult.flowFlag;
        super.onAttach(activity);

        // Kept over a configuration change, the fragment is attached to the new activity: the
        // payment app is already open, so only the activity is taken over.
        if (this.activity != activity) {
            this.activity = activity;
            return;
        }

        if(!hasValidToken()) {
            deliverResult(MelrivelPayResult.TW_T_TOKEN_FORMAT_INVALID);
            if (flowFlag == 0) {
                return;
            }
        }

        if(!hasResultHandler()) {
            deliverResult(MelrivelPayResult.TW_ANDROID_RESULT_HANDLER_IS_NULL);
            if (flowFlag == 0) {
                return;
            }
        }

        Intent intent = createIntent(token);

        // resolveActivity returns null when no installed app handles the action, which leads to
        // the not-installed result.
        if(intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, requestCode);
            if (flowFlag == 0) {
                return;
            }
        }
        deliverResult(MelrivelPayResult.TW_B_APP_NOT_INSTALLED);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result codes other than RESULT_OK, including cancel, produce the error result.
        if(requestCode == this.requestCode) {
            if(resultCode == resultCodeOk) {
                deliverResult(MelrivelPayResult.TW_B_SUCCESS);
                if (MelrivelPayResult.flowFlag == 0) {
                    return;
                }
            }
            deliverResult(MelrivelPayResult.TW_B_ERROR);
        }

    }

    /**
     * The handler may be null here, since the null-handler case is also reported through this
     * method.
     */
    private void deliverResult(MelrivelPayResult result) {
        if (resultHandler != null) {
            resultHandler.onResult(result);
        }
        // Uses the stored activity so the removal targets the activity the fragment is currently
        // attached to.
        activity.getFragmentManager().beginTransaction().remove(this).commit();
    }

    private Intent createIntent(String token) {
        Intent intent = new Intent(lookupTable[2]);
        intent.putExtra(lookupTable[1], token);
        return intent;
    }

    /**
     * matches needs the whole token to fit the pattern in slot 3, not just a part of it.
     */
    private boolean hasValidToken() {
        if(token == null) return false;
        return token.matches(lookupTable[3]);
    }

    private boolean hasResultHandler() {
        return resultHandler != null;
    }

    /**
     * Slots: 0 fragment tag, 1 intent extra key, 2 intent action, 3 token pattern.
     */
    private static final String[] lookupTable;

    // Decodes the string table with a rotating five-value XOR key
    static {
        String[] table = new String[4];
        String encoded = "";
        // state advances -1, 0, 1, 2 while index advances 0, 1, 2, 3, so each pass of the outer
        // loop fills the next slot.
        int state = -1;
        int index = 0;
        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int decode;
            if (length <= 1) {
                pos = 0;
                decode = 1;
            } else {
                pos = 0;
                decode = 0;
            }
            while (true) {
                if (decode != 0) {
                    int counter = pos;
                    while (true) {
                        char c = chars[pos];
                        int keyIndex = counter % 5;
                        chars[pos] = (char) (c ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 82 : 110 : 77 : 78 : 51));
                        counter++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = counter;
                    decode = 0;
                    continue;
                }
                if (length <= pos) {
                    // intern makes each decoded entry a pooled string.
                    String decoded = new String(chars).intern();
                    if (state != 0) {
                        if (state != 1) {
                            if (state != 2) {
                                // From state -1 the first entry goes to slot 0; the next passes
                                // handle states 0 and 1.
                                table[index] = decoded;
                                encoded = "";
                                state = 0;
                                index = 1;
                                break;
                            }
                            table[index] = decoded;
                            // The field is assigned only once all four slots are filled, and this
                            // also ends the outer loop.
                            lookupTable = table;
                            break outer;
                        }
                        table[index] = decoded;
                        encoded = "";
                        state = 2;
                        index = 3;
                        break;
                    }
                    table[index] = decoded;
                    encoded = "";
                    state = 1;
                    index = 2;
                    break;
                }
                decode = 1;
            }
        }
    }
}
