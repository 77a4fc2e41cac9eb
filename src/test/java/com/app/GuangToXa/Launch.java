/*
 * Manual run: routes HTTP through a proxy on -Dport (default 8000), starts MainActivity, and
 * prints the dialogs, the latest toast and the visible screen text, again after searching "linux"
 * and after opening the channel tab. AppTest's @Before does not run here, so a server must already
 * listen on that port.
 */
package com.app.GuangToXa;

import static com.app.GuangToXa.AppTest.*;

import android.view.View;

import com.app.GuangToXa.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

//the README's start: prints what the app shows on the stub server at -Dport
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", System.getProperty("port", "8000"));
        MainActivity activity = start();
        View screen = activity.getWindow().getDecorView();
        System.out.println("dialogs: " + dialogs() + " toast: " + toast() + "\n" + texts(screen));
        search(activity, "linux");
        System.out.println(texts(screen));
        tab(activity, R.id.tab_list);
        System.out.println(texts(screen));
    }
}
