/*
 * Stand-in installer for the clinic's server: starts ClinicServer in-process on a free loopback
 * port, with fresh seed data for each new Host, and points the app at it with the system property
 * "clinic.server" (read by the app's net.ServerUrls). When -Dclinic.server is given from outside,
 * that server is used instead and nothing is started. It also reads the server's record (GET
 * /record) for the host: the SMS a phone number got, a medicine to open the editor on.
 */
package com.cy.oihp.host.server;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.cy.oihp.activity.MYHealthMecdineEditActivity;
import com.cy.oihp.data.MyMedcineData;
import com.cy.oihp.host.StandIn;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClinicStandIn implements StandIn {

    private static ClinicServer ours;

    @Override
    public void install(Application app) {
        if (ours != null) {
            ours.stop();
        } else if (System.getProperty("clinic.server") != null) {
            ClinicServer.log("using the server at " + System.getProperty("clinic.server"));
            return;
        }
        try {
            ours = new ClinicServer();
            String base = ours.start(0);
            System.setProperty("clinic.server", base);
            ClinicServer.log("started in-process at " + base);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The server's record: accounts, closed, patients, medicines, cases, sms. */
    public static JsonObject record() {
        try (Reader in = new InputStreamReader(new URL(System.getProperty("clinic.server") + "/record").openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("data");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The code in the latest SMS sent to this number. */
    public static String lastCode(String mobile) {
        String code = null;
        for (JsonElement message : record().getAsJsonArray("sms")) {
            Matcher digits = Pattern.compile("\\d{6}").matcher(message.getAsJsonObject().get("text").getAsString());
            if (message.getAsJsonObject().get("mobile").getAsString().equals(mobile) && digits.find()) code = digits.group();
        }
        if (code == null) throw new AssertionError("no SMS was sent to " + mobile);
        return code;
    }

    /** Opens the medicine editor as Android does, with the server's medicine id in the extra "data". */
    public static Intent medicineEditor(Context context, String id) {
        for (JsonElement medicine : record().getAsJsonArray("medicines")) {
            if (medicine.getAsJsonObject().get("id").getAsString().equals(id)) {
                return new Intent(context, MYHealthMecdineEditActivity.class)
                        .putExtra("data", new Gson().fromJson(medicine, MyMedcineData.class));
            }
        }
        throw new AssertionError("no medicine " + id);
    }
}
