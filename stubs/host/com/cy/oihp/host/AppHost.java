/*
 * The start command: opens the app from its launcher activity (SplashActivity) in Robolectric,
 * with the stand-ins installed, plays the user's steps and draws the screen it reaches.
 *
 *   mvn -q test -Dtest=AppHost -Dapp.steps="click tv_dialog_ok; shot login"
 *
 * Steps, separated by ';' or new lines (-Dapp.script=FILE reads them from a file):
 *   click ID|"text"      longclick ID|"text"      type ID text
 *   item ID N            longitem ID N            (row N of a list, from 0)
 *   item ID N CHILD      (click the view CHILD in row N, e.g. the row's own button)
 *   back                 wait MS                  until TEXT|ACTIVITY
 *   allow                (grant the permissions that the app asked for)
 *   deny                 (refuse them)
 *   restart              (close the app and open it again)
 *   user MOBILE          (a signed-in user with that mobile, stored the way the app stores it)
 *   bluetooth on|off     (the user turns the phone's Bluetooth on or off)
 *   server down|up       (the clinic server out of the phone's reach, or back)
 *   code ID MOBILE       (types the code of the latest SMS sent to MOBILE into ID)
 *   medicine N           (Android opens the medicine editor on the server's medicine N)
 *   time H:MM            (turns the shown time picker to H:MM)
 *   record               (prints the clinic server's record: accounts, patients, medicines, cases)
 *   shot NAME            (a screenshot into target/screens/NAME.png)
 * At the end the screen is drawn into target/screens/final.png.
 */
package com.cy.oihp.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.cy.oihp.host.server.ClinicStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("app.steps", "");
        String script = System.getProperty("app.script");
        if (script != null) steps = new String(Files.readAllBytes(Paths.get(script)), StandardCharsets.UTF_8);
        Host host = new Host().launch().pump(1000);
        for (String step : steps.split("[;\n]")) {
            step = step.trim();
            if (step.isEmpty() || step.startsWith("#")) continue;
            play(host, step);
        }
        host.pump(500);
        host.screenshot("final");
    }

    static void play(Host host, String step) {
        String[] words = step.split("\\s+", 3);
        String arg = words.length > 1 ? step.substring(step.indexOf(words[1])) : "";
        switch (words[0]) {
            case "click": host.click(arg); break;
            case "longclick": host.longClick(arg); break;
            case "type": host.type(words[1], words.length > 2 ? words[2] : ""); break;
            case "item":
                String[] row = words[2].split("\\s+");
                if (row.length > 1) host.click(words[1], Integer.parseInt(row[0]), row[1]);
                else host.item(words[1], Integer.parseInt(row[0]), false);
                break;
            case "longitem": host.item(words[1], Integer.parseInt(words[2]), true); break;
            case "back": host.back(); break;
            case "wait": host.pump(Long.parseLong(arg)); break;
            case "until": host.until(arg); break;
            case "allow": host.allowPermissions(); break;
            case "deny": host.denyPermissions(); break;
            case "restart": host.restart().pump(1000); break;
            case "server": host.serverReachable(!arg.equals("down")); break;
            case "shot": host.screenshot(arg); break;
            case "bluetooth":
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled("on".equals(arg));
                Host.log("the user turns Bluetooth " + arg);
                break;
            case "user":
                Host.signedIn(arg, null, arg);
                Host.log("signed in: " + arg);
                break;
            case "code": host.type(words[1], ClinicStandIn.lastCode(words[2])); break;
            case "time": host.pickTime(arg); break;
            case "record": Host.log("clinic server record: " + ClinicStandIn.record()); break;
            case "medicine": host.open(ClinicStandIn.medicineEditor(host.app(), arg)); break;
            default: throw new IllegalArgumentException("unknown step: " + step);
        }
    }
}
