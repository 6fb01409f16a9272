/*
 * Keeps track of beacon regions in the private SharedPreferences file
 * "BeaconHandlerSharedPreferencesKey" and posts the notification for a beacon. Regions already
 * acted on are stored under "regionHandled" as one string of ';'-separated entries, each
 * 'uuid[,major[,minor]]'. isBeaconHandledAlready reads that list and saveRegionAsHandled appends
 * to it, both through getRegionsHandledFromSettings. handleBeacon reads three ';'-separated lists,
 * "regionIdentifiers", "notificationTexts" and "beaconContainerParentIds", whose entries line up
 * by index. It records the matched parent id under "beaconLastInside" and shows a notification
 * that opens MainActivity.
 */
package com.alsator.p865;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.alsator.p865.view.styles.Styles;
import com.ibm.anzthink.R;

import java.util.ArrayList;
import java.util.Arrays;

public class BeaconsBaseUtil {
    /**
     * A stored entry matches when its fields agree as far as it goes. An entry with only a uuid
     * covers every major and minor, and 'uuid,major' covers every minor. With entries
     * "A;B,1;C,1,2", a check for B/1/7 returns true at "B,1". A check for C/1/3 fails the minor
     * test at "C,1,2", falls through to the next entry and ends false.
     */
    public static boolean isBeaconHandledAlready(Context context, String uuid, String major, String minor) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("BeaconHandlerSharedPreferencesKey", Context.MODE_PRIVATE);
        ArrayList<String> regionsHandled = getRegionsHandledFromSettings(sharedPreferences);
        for (String regionsHandledInfo : regionsHandled) {
            ArrayList<String> regionsHandledInfoArray = new ArrayList<>(Arrays.asList(TextUtils.split(regionsHandledInfo, ",")));
            if (uuid.equals(regionsHandledInfoArray.get(0))) {
                if (regionsHandledInfoArray.size() <= 1) {
                    return true;
                }
                if (regionsHandledInfoArray.get(1).equals(major)) {
                    if (regionsHandledInfoArray.size() <= 2) {
                        return true;
                    }
                    if (regionsHandledInfoArray.get(2).equals(minor)) {
                        return true;
                    }
                } else {
                    continue;
                }
            }
        }
        return false;
    }

    /**
     * Builds the same 'uuid[,major[,minor]]' form the check reads. A minor is kept only when a
     * major is present, so (A, null, 3) is stored as just "A" and then covers all of A. An exact
     * duplicate is not added a second time. No method here removes entries, so a saved region
     * stays handled.
     */
    public static void saveRegionAsHandled(Context context, String uuid, String major, String minor) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("BeaconHandlerSharedPreferencesKey", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        ArrayList<String> regionsHandled = getRegionsHandledFromSettings(sharedPreferences);
        String regionInfo = uuid;
        if (major != null) {
            regionInfo = regionInfo + "," + major;
            if (minor != null) {
                regionInfo = regionInfo + "," + minor;
            }
        }
        if (!regionsHandled.contains(regionInfo)) {
            regionsHandled.add(regionInfo);
            editor.putString("regionHandled", TextUtils.join(";", regionsHandled));
        }
        // commit writes synchronously, so a check made right after this call already sees the new
        // entry.
        editor.commit();
    }

    /**
     * Finds the first "regionIdentifiers" entry whose first comma field equals beaconIdentifier,
     * ignoring case under Styles.locale(). It then takes the text and the parent id at the same
     * index from the other two lists. The text is URI-decoded, so it can be stored
     * percent-encoded.
     */
    public static void handleBeacon(Context context, String beaconIdentifier) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("BeaconHandlerSharedPreferencesKey", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String regionIdentifiersToBeaconsValueString = sharedPreferences.getString("regionIdentifiers", null);
        ArrayList<String> regionIdentifiersToBeaconsValueArray = new ArrayList<>();
        if (regionIdentifiersToBeaconsValueString != null) {
            regionIdentifiersToBeaconsValueArray.addAll(Arrays.asList(TextUtils.split(regionIdentifiersToBeaconsValueString, ";")));
        }
        String notificationTextsString = sharedPreferences.getString("notificationTexts", null);
        ArrayList<String> notificationTextsArray = new ArrayList<>();
        if (notificationTextsString != null) {
            notificationTextsArray.addAll(Arrays.asList(TextUtils.split(notificationTextsString, ";")));
        }
        String beaconContainerParentIdsString = sharedPreferences.getString("beaconContainerParentIds", null);
        ArrayList<String> beaconContainerParentIdsArray = new ArrayList<>();
        if (beaconContainerParentIdsString != null) {
            beaconContainerParentIdsArray.addAll(Arrays.asList(TextUtils.split(beaconContainerParentIdsString, ";")));
        }
        // If nothing matches, both stay empty. "beaconLastInside" is then overwritten with "", and
        // the notification is still posted, with no body text.
        String text = "";
        String parentId = "";
        for (int i = 0; i < regionIdentifiersToBeaconsValueArray.size(); i++) {
            ArrayList<String> regionInfoArray = new ArrayList<>(Arrays.asList(TextUtils.split(regionIdentifiersToBeaconsValueArray.get(i), ",")));
            String identifierToCompare = null;
            if (regionInfoArray.size() != 0) {
                identifierToCompare = regionInfoArray.get(0);
            }
            if (beaconIdentifier != null && identifierToCompare != null && beaconIdentifier.toLowerCase(Styles.locale()).equals(identifierToCompare.toLowerCase(Styles.locale()))) {
                text = Uri.decode(notificationTextsArray.get(i));
                parentId = beaconContainerParentIdsArray.get(i);
                break;
            }
        }
        editor.putString("beaconLastInside", parentId);
        editor.commit();
        // The identifier's hash serves as both the notification id and the PendingIntent request
        // code. A later notification for the same beacon therefore replaces the earlier one, while
        // different beacons get separate notifications and separate pending intents.
        int notificationId = beaconIdentifier.hashCode();
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        notificationIntent.putExtra("beaconIdentifier", beaconIdentifier);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, 0);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher)).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(context.getText(R.string.main_application_name)).setAutoCancel(true).setContentText(text);
        notificationBuilder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Returns an empty, modifiable list when the key is absent; callers add to it and join it back
     * with ';'.
     */
    private static ArrayList<String> getRegionsHandledFromSettings(SharedPreferences sharedPreferences) {
        String regionsHandledString = sharedPreferences.getString("regionHandled", null);
        ArrayList<String> regionsHandledArray = new ArrayList<>();
        if (regionsHandledString != null) {
            regionsHandledArray.addAll(Arrays.asList(TextUtils.split(regionsHandledString, ";")));
        }
        return regionsHandledArray;
    }
}
