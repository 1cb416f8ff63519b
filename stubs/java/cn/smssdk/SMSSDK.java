package cn.smssdk;

import android.os.Handler;
import android.os.Looper;

import com.tordavia.nethelper.ServerSetting;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Mob SMS verification SDK (an SMS service, not rebuilt here). getVerificationCode asks the SMS
 * service to send a code to the phone (POST /sms/send; with the biansheng.server setting that is the stub server,
 * which prints the code) and reports the outcome to the registered handlers on the main thread.
 */
public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    private static final String SEND_URL = "http://sms-service.example/sms/send";

    private static final List<EventHandler> handlers = new ArrayList<>();

    public static synchronized void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static synchronized void unregisterAllEventHandler() {
        handlers.clear();
    }

    public static void getVerificationCode(final String country, final String phone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = RESULT_ERROR;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(ServerSetting.redirect(SEND_URL)).openConnection();
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    c.setConnectTimeout(10000);
                    c.setReadTimeout(10000);
                    OutputStream out = c.getOutputStream();
                    out.write(("zone=" + URLEncoder.encode(country, "UTF-8")
                            + "&phone=" + URLEncoder.encode(phone, "UTF-8")).getBytes("UTF-8"));
                    out.close();
                    InputStream in = c.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                    in.close();
                    if (new JSONObject(body.toString("UTF-8")).optInt("code", -1) == 0) {
                        result = RESULT_COMPLETE;
                    }
                } catch (Exception ignored) {
                    // unreachable service: reported as an error
                }
                final int outcome = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        List<EventHandler> copy;
                        synchronized (SMSSDK.class) {
                            copy = new ArrayList<>(handlers);
                        }
                        for (EventHandler h : copy) {
                            // Every outcome reaches the handlers with null data, so an error
                            // carries no cause, while the Mob SMS SDK passes a Throwable as data
                            // when the result is RESULT_ERROR.
                            h.afterEvent(EVENT_GET_VERIFICATION_CODE, outcome, null);
                        }
                    }
                });
            }
        }).start();
    }
}
