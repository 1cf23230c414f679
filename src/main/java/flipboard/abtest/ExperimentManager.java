/*
 * Tracks A/B experiment assignments from two sources and reports them as one comma-separated list
 * of id_group entries. Client-chosen assignments are appended to the experiments_from_client
 * preference. Server assignments arrive as an FLObject keyed by experiment id and are saved as
 * JSON under experiments_from_server. applyServerExperiments then sets ExperimentFlags for known
 * client-test experiments and rebuilds the two static summaries. getExperimentsSummary joins the
 * stored client list with those summaries, so it reports server experiments only after
 * storeServerExperiments or loadServerExperiments has run in this process.
 */
package flipboard.abtest;

import android.content.SharedPreferences;

import flipboard.json.JsonUtils;
import flipboard.model.FLObject;
import flipboard.service.CrashContext;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;
import flipboard.toolbox.ToolboxUtils;

import java.security.InvalidParameterException;
import java.util.Set;

import net.hockeyapp.android.ExceptionHandler;

public final class ExperimentManager {
    /**
     * Known client-test server experiments applied by the last applyServerExperiments call, as
     * id_group entries; replaced with a new builder on each call.
     */
    private static StringBuilder pendingExperiments = new StringBuilder();
    /**
     * Non client-test server experiments from the last apply, as id_group entries, or null when
     * there were none.
     */
    private static String serverExperimentsSummary;

    /**
     * Records a client only experiment and its group in shared prefs.
     */
    public static void addClientExperiment(String experimentId, String groupId) {
        if (ToolboxUtils.isEmpty(experimentId) || ToolboxUtils.isEmpty(groupId)) {
            throw new IllegalArgumentException(
                    "Experiment Id:" + experimentId + " or group id:" + groupId + " is null or empty");
        }

        // Entries are id_group pairs joined by commas; adding "200","3" to "150_1" stores
        // "150_1,200_3", and adding the same pair again leaves the list unchanged.
        String newEntry = Format.format("%s_%s", experimentId, groupId);
        SharedPreferences pref = FlipboardManager.instance.prefs;
        String current = pref.getString("experiments_from_client", null);
        if (current == null || current.length() == 0) {
            current = newEntry;
        } else {
            if (!current.contains(newEntry)) {
                current = Format.format("%s,%s", current, newEntry);
            }
        }
        pref.edit().putString("experiments_from_client", current).apply();
    }

    /**
     * Saves and sets all server experiments to fields in ExperimentFlags class.
     */
    public static void storeServerExperiments(FLObject experiments) {
        if (experiments != null) {
            // Persists the raw JSON before applying it, so loadServerExperiments can later restore
            // the same flags from this key.
            FlipboardManager.instance.prefs.edit().putString("experiments_from_server", JsonUtils.toJson(experiments)).apply();
            applyServerExperiments(experiments);
        }
    }

    /**
     * Loads serialized server experiment from shared prefs and applies these experiments.
     */
    public static void loadServerExperiments(SharedPreferences pref) {
        // When no server list has been stored, nothing is applied, leaving ExperimentFlags at
        // their defaults and the summaries unchanged.
        String serialized = pref.getString("experiments_from_server", null);
        if (serialized != null) {
            FLObject experiments = JsonUtils.fromString(serialized, FLObject.class);
            applyServerExperiments(experiments);
        }
    }

    /**
     * Returns summary of experiments both client and server that are currently in use.
     */
    public static String getExperimentsSummary() {
        StringBuilder sb = new StringBuilder();

        FlipboardManager app = FlipboardManager.instance;
        SharedPreferences pref = app.prefs;
        String clientExperiments = pref.getString("experiments_from_client", null);
        if (clientExperiments != null && clientExperiments.length() > 0) {
            sb.append(clientExperiments);
        }

        // The order is client list, then server-only experiments, then applied client-test ones;
        // for example "200_3", "5_2" and "78_2" give "200_3,5_2,78_2". Commas are added only
        // between non-empty parts.
        if (serverExperimentsSummary != null) {
            if (sb.length() != 0) {
                sb.append(",");
            }
            sb.append(serverExperimentsSummary);
        }

        if (pendingExperiments != null && pendingExperiments.length() > 0) {
            if (sb.length() != 0) {
                sb.append(",");
            }
            sb.append(pendingExperiments);
        }

        return sb.toString();
    }

    /**
     * Parses server experiment list and sets experiment flags. Experiments with a true client_test field are
     * applied on the client; the others are put in a key value list together with their group id.
     */
    private static synchronized void applyServerExperiments(FLObject experiments) {
        final StringBuilder sb = new StringBuilder();
        // Reset first so client-test entries from an earlier call don't linger when the server
        // list changes.
        pendingExperiments = new StringBuilder();
        final Set<String> experimentIds = experiments.keySet();
        for (String id : experimentIds) {
            final FLObject experiment = experiments.getObject(id);
            final boolean clientTest = experiment.getBoolean("client_test", false);
            final String groupId = experiment.getString("group");
            // Experiments without a group are skipped entirely; in debug mode the problem is also
            // saved through the exception handler.
            if (ToolboxUtils.isEmpty(groupId)) {
                if (FlipboardManager.instance.debugMode) {
                    ExceptionHandler.saveException(new InvalidParameterException("Group id is null or empty for Experiment: " + id),
                            new CrashContext());
                }
                continue;
            }

            if (clientTest) {
                boolean applied = true;
                // Only ids 78, 108, 112 and 186 are applied; any other client-test id is dropped
                // from both summaries.
                switch (id) {
                    case "78": {
                        ExperimentFlags.experiment78Enabled = "2".equals(groupId);
                        break;
                    }
                    case "108": {
                        // Groups 1 and 4 map to variant 0, group 3 to variant 2, and group 2 or
                        // any unlisted group to variant 1.
                        switch (groupId) {
                            case "1":
                            case "4":
                                ExperimentFlags.experiment108Variant = 0;
                                break;
                            case "2":
                            default:
                                ExperimentFlags.experiment108Variant = 1;
                                break;
                            case "3":
                                ExperimentFlags.experiment108Variant = 2;
                                break;
                        }
                        break;
                    }
                    case "112": {
                        SharedPreferences.Editor editor = FlipboardManager.instance.prefs.edit();
                        // Groups 3 to 5 enable the experiment and groups 1, 2 and 6 disable it;
                        // any other group keeps the current value, which getPickerDelayMillis
                        // reads as 250 or 300 ms.
                        switch (groupId) {
                            case "3":
                            case "4":
                            case "5":
                                ExperimentFlags.experiment112Enabled = true;
                                break;
                            case "1":
                            case "2":
                            case "6":
                                ExperimentFlags.experiment112Enabled = false;
                                break;
                            default:
                                break;
                        }
                        editor.apply();
                        break;
                    }
                    case "186":
                        // Groups 1 and 2 disable it and every other group enables it;
                        // experiment186Group3 is true only for group 3.
                        ExperimentFlags.experiment186Enabled = !"1".equals(groupId) && !"2".equals(groupId);
                        ExperimentFlags.experiment186Group3 = "3".equals(groupId);
                        break;
                    default:
                        // Unknown client experiment, not recorded
                        applied = false;
                }

                if (applied) {
                    // applied experiments
                    if (pendingExperiments.length() != 0) {
                        pendingExperiments.append(',');
                    }
                    pendingExperiments.append(id)
                            .append('_')
                            .append(groupId);
                }
            } else {
                if (sb.length() != 0) {
                    sb.append(",");
                }
                // Non client-test experiments are not applied here, only reported with their group
                // in serverExperimentsSummary.
                sb.append(id)
                        .append("_")
                        .append(groupId);
            }
        }

        // An empty result clears the previous summary, as the stored list no longer holds it.
        serverExperimentsSummary = sb.length() > 0 ? sb.toString() : null;
    }

    /**
     * Returns 250 when experiment 112 is enabled, otherwise 300.
     */
    public static int getPickerDelayMillis() {
        return ExperimentFlags.experiment112Enabled ? 250 : 300;
    }
}
