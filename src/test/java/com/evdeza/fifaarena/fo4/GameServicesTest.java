/*
 * Exercises Google sign-in, leaderboards, achievements, cloud saves and the rank job, all through
 * MainActivity and its GameServices bridge. HostSupport supplies start, startSignedIn, idle, click
 * and log reading. Sign-in state is read back from the GAME_PROFILE preferences: the tests expect
 * LOGIN_STATE 2 after success, 1 after a failed attempt and 3 once the player chooses guest. The
 * saved-game tests run a second Snapshots client against the same snapshot to force a conflict,
 * then answer SelectSnapshotActivity by hand and feed its result back into MainActivity. The last
 * tests check SaveGameData's JSON form and the notice SyncJobService posts about score and rank.
 */
package com.evdeza.fifaarena.fo4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evdeza.fifaarena.fo4.gameservices.SaveGameData;
import com.evdeza.fifaarena.fo4.gameservices.SelectSnapshotActivity;
import com.evdeza.fifaarena.fo4.gameservices.SyncJobService;
import com.evdeza.fifaarena.fo4.webbridge.GameServicesBridge;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.text.NumberFormat;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest extends HostSupport {

    /**
     * Returns 0 when no state has been stored yet.
     */
    private int loginState() {
        return app.getSharedPreferences("GAME_PROFILE", Context.MODE_PRIVATE).getInt("LOGIN_STATE", 0);
    }

    /**
     * Reads the current player's entry on the top EP leaderboard through the same Games client the
     * app uses. The result is taken without waiting, so this is only called after a score has been
     * submitted.
     */
    private LeaderboardScore score() {
        return Games.getLeaderboardsClient(app, GoogleSignIn.getLastSignedInAccount(app))
                .loadCurrentPlayerLeaderboardScore(app.getString(R.string.leaderboard_top_ep), 1, 0).getResult().get();
    }

    @Test
    public void signInSucceedsThenSignsInSilentlyAndSignsOut() {
        MainActivity activity = start();
        // With no account remembered, start() is expected to launch the sign-in screen at once.
        // The test takes that request and answers it as the screen would.
        IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.intent.getAction());
        shadowOf(activity).callOnActivityResult(signIn.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignInClient.EXTRA_ACCOUNT_ID, "ann"));
        // Lets the result handling posted to the main looper finish before the state is read.
        idle();
        assertEquals(2, loginState());
        assertTrue(logs("AppEventsLogger").contains("event Login Success"));

        // Clearing the profile removes the stored state but not the account GoogleSignIn
        // remembers. The next start therefore signs in without any screen and stores state 2
        // again.
        app.getSharedPreferences("GAME_PROFILE", Context.MODE_PRIVATE).edit().clear().commit();
        MainActivity again = start();
        assertNull("a known account signs in silently", shadowOf(again).getNextStartedActivityForResult());
        assertEquals(2, loginState());

        GameServicesBridge bridge = bridge(again, "GameServices");
        // After sign-out, an intent asking to show achievements must not leave a dialog showing,
        // and a later score is expected not to be logged.
        bridge.signOut();
        controller.newIntent(new Intent().putExtra("show_achieviement", "ann"));
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        bridge.submitScore(3100);
        assertFalse("signed out", logs("AppEventsLogger").contains("event Submit Score"));
    }

    @Test
    public void failedSignInOffersLoginAgainOrPlayingAsGuest() {
        MainActivity activity = start();
        shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled result under 1857, the code startSignedIn also answers, counts as a failed
        // sign-in. It leaves state 1 and a dialog that the next steps press.
        shadowOf(activity).callOnActivityResult(1857, Activity.RESULT_CANCELED, new Intent());
        assertEquals(1, loginState());

        // The positive button is expected to start a fresh sign-in request.
        click(DialogAction.POSITIVE);
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        shadowOf(activity).callOnActivityResult(1857, Activity.RESULT_CANCELED, new Intent());
        // The negative button chooses to play as a guest. State 3 records this, and it keeps a
        // later start from opening sign-in.
        click(DialogAction.NEGATIVE);
        assertEquals(3, loginState());
        assertNull("a guest is not asked again", shadowOf(start()).getNextStartedActivityForResult());
    }

    @Test
    public void scoresReachTheLeaderboardAndItsScreensOpen() {
        MainActivity activity = start();
        GameServicesBridge bridge = bridge(activity, "GameServices");
        // Discards the automatic sign-in request, so the next request found is the one
        // showLeaderboard starts while no account is signed in.
        shadowOf(activity).getNextStartedActivityForResult();
        bridge.showLeaderboard();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        activity = startSignedIn("scorer");
        bridge = bridge(activity, "GameServices");
        // The score goes to the leaderboard client that score() reads back, so the raw value must
        // match exactly.
        bridge.submitScore(1200);
        assertEquals(1200, score().getRawScore());
        bridge.showLeaderboard();
        idle();
        IntentForResult board = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LeaderboardsClient.ACTION_SHOW, board.intent.getAction());
        // 9004 is the request code the leaderboard screen is expected to be started with.
        assertEquals(9004, board.requestCode);
        bridge.showAchievement();
        idle();
        assertEquals(AchievementsClient.ACTION_SHOW, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // Cancelling sign-in and choosing guest turns this session into a guest one.
        // showLeaderboard then opens a new dialog instead of the leaderboard.
        shadowOf(activity).callOnActivityResult(1857, Activity.RESULT_CANCELED, new Intent());
        click(DialogAction.NEGATIVE);
        MaterialDialog guestDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        bridge.showLeaderboard();
        assertNotSame("a guest gets the sign-in error", guestDialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void savedGameIsWrittenAfterDrivePermissionAndLoadedBack() {
        MainActivity activity = startSignedIn("saver");
        GameServicesBridge bridge = bridge(activity, "GameServices");
        bridge.setItem("coins", "50");
        // The first save is expected to ask for Drive consent. Only after consent is granted and
        // the looper idles is the value 50 written to the cloud copy.
        bridge.saveGame();
        IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_CONSENT, consent.intent.getAction());
        shadowOf(activity).callOnActivityResult(consent.requestCode, Activity.RESULT_OK, null);
        idle();

        // Forcing guest state while the Google account stays remembered checks that loading still
        // reaches the cloud copy, replacing the local 7 with the saved 50.
        app.getSharedPreferences("GAME_PROFILE", 0).edit().putInt("LOGIN_STATE", 3).commit();
        bridge = bridge(start(), "GameServices");
        bridge.setItem("coins", "7");
        bridge.loadGame();
        idle();
        assertEquals("loaded as a guest whom Google knows", "50", bridge.getItem("coins"));
        // A fresh start saves, then saves twice more and loads without idling in between, so
        // several requests overlap. After idle, no dialog may remain showing.
        bridge = bridge(start(), "GameServices");
        bridge.saveGame();
        idle();
        bridge.saveGame();
        bridge.saveGame();
        bridge.loadGame();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void conflictingSavesAreResolvedWithThePickedVersion() {
        MainActivity activity = startSignedIn("rival");
        GameServicesBridge bridge = bridge(activity, "GameServices");
        bridge.saveGame();
        // Answers the Drive consent request by its code 9009 instead of reading the code from the
        // started intent.
        shadowOf(activity).callOnActivityResult(9009, Activity.RESULT_OK, null);
        idle();
        // A second client for the same signed-in account plays the part of another device.
        SnapshotsClient otherDevice = Games.getSnapshotsClient(app, GoogleSignIn.getLastSignedInAccount(app));

        // Loading after the conflict is expected to open the selection screen. Position 1 holds
        // the other device's copy, whose coins value 99 replaces the local one.
        conflict(otherDevice, bridge, "99");
        bridge.loadGame();
        pick(activity, 1);
        assertEquals("the other device's version is loaded", "99", bridge.getItem("coins"));
        assertFalse(ShadowToast.showedToast("There was a problem discarding the snapshot!"));

        // This time the conflict surfaces during a save. Picking position 0 keeps this device's
        // data, so coins 12 end up in the snapshot the other client reopens.
        conflict(otherDevice, bridge, "5");
        bridge.setItem("coins", "12");
        bridge.saveGame();
        pick(activity, 0);
        assertTrue("this device's data is written", new String(otherDevice.open("snapshotTemp", false)
                .getResult().getData().getSnapshotContents().readFully()).contains("\"coins\":\"12\""));
    }

    /** Another device opens the saved game, this one saves, then the other commits its stale copy. */
    private static void conflict(SnapshotsClient otherDevice, GameServicesBridge bridge, String otherCoins) {
        // Order matters here: the other client must hold the snapshot open before this device's
        // save commits. Its later commit then writes a stale copy, which leaves two versions in
        // conflict.
        Snapshot stale = otherDevice.open("snapshotTemp", true).getResult().getData();
        bridge.saveGame();
        idle();
        // The bytes follow the layout SaveGameData reads: version 1, an empty integer map, and
        // coins under strings.
        stale.getSnapshotContents().writeBytes(("{\"version\":1,\"integer\":{},\"strings\":{\"coins\":\"" + otherCoins + "\"}}").getBytes());
        otherDevice.commitAndClose(stale, new SnapshotMetadataChange.Builder().setDescription("other device").build());
    }

    /** The player picks a version in the selection screen the app opened. */
    private static void pick(MainActivity activity, int position) {
        idle();
        IntentForResult select = shadowOf(activity).getNextStartedActivityForResult();
        // The selection screen is built from the exact intent MainActivity started, so it must
        // list both conflicting versions.
        SelectSnapshotActivity screen = Robolectric.buildActivity(SelectSnapshotActivity.class, select.intent).setup().get();
        assertEquals(2, screen.getListView().getCount());
        shadowOf(screen.getListView()).performItemClick(position);
        // The screen's result code and intent go back to MainActivity under the original request
        // code, as the system would deliver them on return.
        shadowOf(activity).callOnActivityResult(select.requestCode, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        idle();
    }

    @Test
    public void saveGameDataRoundTripsAndRejectsOtherVersions() {
        SaveGameData data = new SaveGameData();
        data.putString("coins", "50");
        data.putString("team", "Reds");
        // A second put for the same key replaces the first, and an empty string must survive the
        // round trip through toBytes.
        data.putString("team", "");
        SaveGameData copy = new SaveGameData(data.toBytes());
        assertEquals("50", copy.getString("coins"));
        assertEquals("", copy.getString("team"));

        // JSON cut off in the middle is expected to leave no values rather than throw.
        copy.loadFromJson("{\"version\":1,\"integer\":{},\"strings\":{\"coins\":");
        assertEquals("malformed loads as empty", "", copy.getString("coins"));
        // Bytes holding only whitespace are also expected to load as empty.
        assertEquals("", new SaveGameData("  ".getBytes()).getString("coins"));
        // Version 2 must throw, and its message must name the rejected version.
        try {
            new SaveGameData("{\"version\":2,\"integer\":{},\"strings\":{}}".getBytes());
            fail("another version must not load");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("2"));
        }
    }

    @Test
    public void rankJobPostsTheScoreDeltaOrZeroNotice() throws Exception {
        // Scheduling twice must still leave a single job.
        SyncJobService.schedule(app);
        SyncJobService.schedule(app);
        List<Job> jobs = GooglePlayDriver.scheduledJobs();
        assertEquals("scheduled once per process", 1, jobs.size());
        SharedPreferences ranks = app.getSharedPreferences("LEADERBOARD_SP", Context.MODE_PRIVATE);

        ((GameServicesBridge) bridge(startSignedIn("ranked"), "GameServices")).submitScore(4200);
        // The rank the leaderboard gives to 4200 feeds the expected title.
        long rank = score().getRank();
        // With no stored rank, the notice uses the first rank_score_title format, filled with the
        // grouped score and the rank. The rank is then stored under RANK in LEADERBOARD_SP.
        assertEquals(String.format(app.getResources().getStringArray(R.array.rank_score_title)[0],
                NumberFormat.getNumberInstance().format(4200), rank), runJob(jobs.get(0)));
        assertEquals(rank, ranks.getLong("RANK", -1));

        // The stored rank is set one below the current rank, so the delta title is formatted with
        // 1. For example, a current rank of 5 with a stored 4 gives 1.
        ranks.edit().putLong("RANK", rank - 1).commit();
        assertEquals(String.format(app.getResources().getStringArray(R.array.rank_delta_title)[0], 1),
                runJob(jobs.get(0)));

        // With the stored rank cleared and a score of 0, the job is expected to post the zero
        // notice instead.
        ranks.edit().clear().commit();
        ((GameServicesBridge) bridge(startSignedIn("newcomer"), "GameServices")).submitScore(0);
        assertEquals(app.getResources().getStringArray(R.array.rank_zero_title)[0], runJob(jobs.get(0)));
    }

    /** The host starts the job's service and the job; returns the title of the notice it posts. */
    @SuppressWarnings("unchecked")
    private String runJob(Job job) throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling every notice first ensures that the notice under 1138 found afterwards comes
        // from this run.
        manager.cancelAll();
        final ShadowNotificationManager notices = shadowOf(manager);
        SyncJobService service = (SyncJobService) Robolectric.setupService(job.getService());
        // onStartJob must return true, meaning the work continues in the background. await() then
        // polls until both the notice and a JobService log line appear.
        assertTrue(service.onStartJob(job));
        await(() -> notices.getNotification(1138) != null && logs("JobService").size() > 0);
        Notification notice = notices.getNotification(1138);
        return notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }
}
