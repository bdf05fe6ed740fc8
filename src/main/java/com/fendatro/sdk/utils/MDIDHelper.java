/*
 * Runs the MdidSdkHelper identifier lookup on its own HandlerThread and passes OAID, VAID and AAID
 * to an MDIDCallBack. After start(), onLooperPrepared creates the handler and posts
 * MSG_MDID_SEARCH. Handling that message posts a 100 ms MSG_TIME_COUNT tick and then calls
 * getDeviceIds. The SDK answers through OnSupport, which stops the ticks, quits the thread and
 * forwards the ids, or empty strings when none are supplied. Ticks re-post themselves until the
 * limit is passed, then call OnSupport with no supplier.
 */
package com.fendatro.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MDIDHelper extends HandlerThread implements IIdentifierListener {
    private Context context = null;
    private MDIDCallBack mdidCallBack = null;

    /**
     * With 100 ms ticks the count first exceeds this 2000 ms limit on the 21st tick, at 2100.
     */
    private final long TIME_LIMIT = 2000;
    private long TIME_COUNT = 0,TIME_COUNT_UNIT = 100L;
    /**
     * Set just before InitSdk and used only to log how long the ids took.
     */
    private long searchStartTime = 0L;


    /**
     * Message codes for the handler; the annotation marks int parameters expected to be one of
     * them.
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface RenderMDIDMSG {
        int MSG_TIME_COUNT = 0x100;
        int MSG_MDID_SEARCH = 0x101;

    }


    /**
     * Gets empty strings for all three ids when ids are unsupported, InitSdk returns one of the
     * four early-exit codes, or the wait times out.
     */
    public interface MDIDCallBack {
        void MDIDValid (String oaid,String vaid,String aaid);
    }


    /**
     * Registers this object as the listener whose OnSupport receives the ids, and returns the
     * SDK's status code.
     */
    private int CallFromReflect (Context context) {
        return  MdidSdkHelper.InitSdk(context, true, this);
    }

    private int DirectCall (Context context) {
        return -1;
    }



    /**
     * start() must be called so that onLooperPrepared can create the handler and begin the search.
     */
    public MDIDHelper(Context context, MDIDCallBack mdidCallBack) {
        super("MDID_THREAD");
        this.context = context;
        this.mdidCallBack = mdidCallBack;
    }

    @Override
    public void OnSupport(boolean supported, IdSupplier idSupplier) {
        // Clears pending ticks, drops the handler and quits the thread before reporting, so a
        // later tick cannot fire the timeout path.
        removeMessages();

        if (supported && idSupplier!=null) {
            String oaid = idSupplier.getOAID();//获取OAID
            String vaid = idSupplier.getVAID();//获取VAID
            String aaid = idSupplier.getAAID();//获取AAID

            String idstext = "support: " + (supported ? "true" : "false") + "\n" +
                    "p1: " + oaid + "\n" +
                    "p2: " + vaid + "\n" +
                    "p3: " + aaid + "\n";

            Log.e("fendatro", "MDIDHelper idstext value: " + idstext);

            if (mdidCallBack != null) {
                mdidCallBack.MDIDValid(oaid,vaid,aaid);

                Log.d("fendatro", "MDIDHelper search offset: " + (System.currentTimeMillis() - searchStartTime));
            }

        } else {

            if (mdidCallBack != null) {
                mdidCallBack.MDIDValid("","","");
                // Cleared after a failure report, so a later failure call does not notify again.
                mdidCallBack = null;
            }
        }
    }


    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();

        Log.d("fendatro", "MDIDHelper thread onLooperPrepared");
        Log.d("fendatro", "MDIDHelper 1025");

        if (handler == null) {
            handler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {

                        case RenderMDIDMSG.MSG_MDID_SEARCH:

                            // Arms the timeout before InitSdk, so a listener that never gets
                            // called still ends the search.
                            MDIDHelper.this.sendMessage(RenderMDIDMSG.MSG_TIME_COUNT,TIME_COUNT_UNIT);

                            getDeviceIds(context);

                            break;

                        case RenderMDIDMSG.MSG_TIME_COUNT:
                            TIME_COUNT += TIME_COUNT_UNIT;
                            // 超时后结束查询
                            if (TIME_COUNT > TIME_LIMIT) {
                                // A null supplier takes the failure branch, so a timeout reports
                                // empty ids.
                                OnSupport(true,null);
                            }else {
                                MDIDHelper.this.sendMessage(RenderMDIDMSG.MSG_TIME_COUNT,TIME_COUNT_UNIT);
                            }
                            break;
                        default:
                            break;
                    }

                }
            };


            sendMessage(RenderMDIDMSG.MSG_MDID_SEARCH, 0);

        }
    }


    private void removeMessages () {
        if(handler!=null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;

            quit();

            Log.d("fendatro", "MDIDHelper thread quit");
        }
    }

    private void sendMessage (@RenderMDIDMSG int msgwhat, long delay) {
        if (handler!=null) {
            handler.sendEmptyMessageDelayed(msgwhat,delay);
        }
    }

    private Handler handler;

    public void getDeviceIds(Context cxt) {

        Log.d("fendatro", "MDIDHelper getDeviceIds");
        try {
            searchStartTime = System.currentTimeMillis();

            int start = CallFromReflect(cxt);

            long initOffset = System.currentTimeMillis() - searchStartTime;

            Log.d("fendatro", "MDIDHelper return value: " + start + ", init offset :" + initOffset);

            // These four codes end the search at once with empty ids. Any other code waits for
            // OnSupport from the SDK or for the timeout.
            if (start == 1008612) {
                OnSupport(false,null);

            } else if (start == 1008613) {
                OnSupport(false,null);
            } else if (start == 1008611) {
                OnSupport(false,null);
            } else if (start == 1008615) {
                OnSupport(false,null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            OnSupport(false,null);
        }
    }


    public static class Pre {

        public static void InitEntry (Context pre) {
        }

    }

}
