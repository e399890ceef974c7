/*
 * Wraps Google Play Games sign-in, the leaderboard and achievement screens, and cloud save
 * snapshots for one host activity. Sign-in runs either silently or through an intent. That result,
 * like the result of every other screen launched here, comes back through onActivityResult, which
 * the host must forward and which routes each request code to the next step. Saving and loading go
 * through openSnapshot and resolveOpenResult. A conflict hands off to SelectSnapshotActivity,
 * whose result re-enters onActivityResult and repeats until a snapshot settles. The key/value save
 * data is static and so shared by all instances, and the login outcome is kept in the GAME_PROFILE
 * preferences.
 */
package com.evdeza.fifaarena.fo4.gameservices;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.dialogkit.material.styled.builder.MaterialDialogBuilder;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.evdeza.fifaarena.fo4.R;
import com.evdeza.fifaarena.fo4.analytics.EventLogger;
import com.evdeza.fifaarena.fo4.base.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import dmax.dialog.SpotsDialog;

public class GameServices {
    /**
     * Request codes passed to startActivityForResult or requestPermissions; they must stay
     * distinct because onActivityResult picks its branch by comparing them one after another.
     */
    private static final int RC_SIGN_IN = 1857;
    private static final int RC_GOOGLEPLAY_ACHIEVEMENT = 9003;
    private static final int RC_GOOGLEPLAY_LEADERBOARD = 9004;
    private static final int RC_SAVE_CONNECT = 9009;
    private static final int RC_GOOGLEPLAY_LOAD_CONNECT = 9010;
    /**
     * Used both to launch the conflict picker during a load and for the result that
     * resolveConflict feeds back into onActivityResult.
     */
    private static final int RC_LOADING_SNAPSHOT = 9011;
    /**
     * Save-side twin of RC_LOADING_SNAPSHOT, used for the picker during a write and for the result
     * resolveConflict feeds back.
     */
    private static final int RC_SAVING_SNAPSHOT = 9012;

    // Login states stored in the game profile preferences
    private static final int LOGIN_NOT_SELECTED = 0;
    /**
     * isLoginStateValid accepts only NOT_SELECTED and SUCCESS; FAIL is written whenever the
     * sign-in error dialog appears, and GUEST when the user cancels that dialog.
     */
    private static final int LOGIN_FAIL = 1;
    private static final int LOGIN_SUCCESS = 2;
    private static final int LOGIN_GUEST = 3;

    private BaseActivity activity;
    private GoogleSignInClient signInClient;
    /**
     * Stays null until silent sign-in, interactive sign-in, loadGame, saveGame or a granted
     * permission result builds it for the current account.
     */
    private SnapshotsClient snapshotsClient = null;
    private String tag = GameServices.class.getSimpleName();
    /**
     * Default snapshot name used by openSnapshot when no metadata with a unique name is given, so
     * plain saveGame and loadGame both target this one slot.
     */
    private String currentSaveName = "snapshotTemp";
    private EventLogger analytics;
    /**
     * Set by this instance's sign-in paths and cleared by signOut or the guest choice; several
     * methods also refresh it from GoogleSignIn's last signed-in account.
     */
    private GoogleSignInAccount account;
    /**
     * Static, so every GameServices instance reads and writes the same data; readSnapshot replaces
     * the object and commitSnapshot serializes it.
     */
    private static SaveGameData saveData = new SaveGameData();

    public GameServices(BaseActivity activity) {
        this.activity = activity;
        //Initialize Google Play Client
        signInClient = GoogleSignIn.getClient(this.activity, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).b().build());
        analytics = EventLogger.getInstance(this.activity);
    }

    /**
     * Asks GoogleSignIn for its cached last account rather than reading the account field, so it
     * can be true before this instance has signed in.
     */
    public boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(activity) != null;
    }

    public void startSignIn() {
        if (isSignedIn()) {
            silentSignIn();
        } else {
            // Interactive flow; the outcome arrives in onActivityResult under RC_SIGN_IN.
            startSignInIntent(this.activity);
        }
    }

    /**
     * Unlike isSignedIn, true only after this instance has obtained an account and has not cleared
     * it since.
     */
    public boolean hasAccount() {
        return account != null;
    }

    public void silentSignIn() {
        // The spinner is not cancelable, so the completion callback dismisses it on both success
        // and failure.
        showProgress(R.string.logging_in);
        signInClient.silentSignIn()
                .addOnCompleteListener(this.activity, new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            account = task.getResult();
                            // Unlike the interactive path, this branch does not set the popup view
                            // or gravity.
                            snapshotsClient = Games.getSnapshotsClient(activity, account);
                            saveLoginState(LOGIN_SUCCESS);
                            Log.d(tag, "Silent Login Success!");
                        } else {
                            // A failed silent sign-in only logs; the account field and the stored
                            // login state stay as they were.
                            Log.e(tag, "Siliece Login Error", task.getException());
                            Crashlytics.logException(task.getException());
                        }
                        dismissProgress();
                    }
                });

    }

    public void startSignInIntent(Activity activity) {
        activity.startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * Must be forwarded from the host activity's own onActivityResult; requestCode selects the
     * branch, and resultCode is checked only where a branch needs it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult
                    result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            // A null result or a failed status counts as failure: the status message goes to
            // Crashlytics when it is non-empty, and the retry dialog is shown.
            if (result != null && result.isSuccess()) {
                account = result.getSignInAccount();
                // A successful result without an account stores the not-selected state instead of
                // success, while the success event below is still logged.
                if (account != null) {
                    GamesClient gamesClient = Games.getGamesClient(this.activity, account);
                    // Play Games popups attach to the main web view and appear at the top centre.
                    gamesClient.setViewForPopups(this.activity.findViewById(R.id.mainWebView));
                    gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    snapshotsClient = Games.getSnapshotsClient(this.activity, account);
                    saveLoginState(LOGIN_SUCCESS);
                } else {
                    saveLoginState(LOGIN_NOT_SELECTED);
                }
                analytics.logEvent("Login Success");
                Log.d(tag, "Login Success!");
            } else {
                if (result != null) {
                    String message = result.getStatus().getStatusMessage();
                    if (message != null && !message.isEmpty()) {
                        Crashlytics.log(message);
                    }
                }
                showSignInError();
            }
        } else if (requestCode == RC_GOOGLEPLAY_LEADERBOARD) {
            Log.d(tag, String.format("Leaderboard Response Code: %s", resultCode));
            // RESULT_OK is -1 and RESULT_CANCELED is 0, so only positive, screen-specific codes
            // reach Crashlytics; for example a code of 2 is logged, a plain back press is not.
            if (resultCode > 0)
                Crashlytics.log(String.format("Leaderboard Response Code: %s", resultCode));
            analytics.logEvent("Show Leaderboard");
        } else if (requestCode == RC_GOOGLEPLAY_ACHIEVEMENT) {
            Log.d(tag, String.format("Achievement Response Code: %s", resultCode));
            if (resultCode > 0)
                Crashlytics.log(String.format("Achievement Response Code: %s", resultCode));
            analytics.logEvent("Show Achievement");
        } else if (requestCode == RC_SAVE_CONNECT) {
            // The Drive app-folder permission was granted, so the snapshot client is rebuilt and
            // the save is retried; any other result ends the save here.
            if (resultCode == Activity.RESULT_OK) {
                snapshotsClient = Games.getSnapshotsClient(this.activity, account);
                saveGame();
            }
        } else if (requestCode == RC_GOOGLEPLAY_LOAD_CONNECT) {
            // Same as the save branch, but the load is retried.
            if (resultCode == Activity.RESULT_OK) {
                snapshotsClient = Games.getSnapshotsClient(this.activity, account);
                loadGame();
            }
        } else if (requestCode == RC_LOADING_SNAPSHOT) {
            Log.d(tag, "Loading a snapshot resultCode = " + resultCode);
            // Results from SelectSnapshotActivity or from resolveConflict; without a snapshotmeta
            // extra nothing happens.
            if (resultCode == Activity.RESULT_OK && intent != null) {
                if (intent.hasExtra("snapshotmeta")) {
                    String conflictId = intent.getStringExtra("conflictId");
                    // A missing retry count reads as 50.
                    int retryCount = intent.getIntExtra("retrycount", 50);
                    SnapshotMetadata parcelable_metadata =
                            intent.getParcelableExtra("snapshotmeta");

                    // No conflictId means the choice is final, so the chosen metadata is loaded
                    // directly; otherwise the chosen version is used to resolve the named
                    // conflict.
                    if (conflictId == null) {
                        loadSnapshot(parcelable_metadata);
                    } else {
                        Log.d(tag, "resolving " + parcelable_metadata);
                        resolveConflict(requestCode, conflictId, retryCount, parcelable_metadata);
                    }
                }
            }
        } else if (requestCode == RC_SAVING_SNAPSHOT) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                if (intent.hasExtra("snapshotmeta")) {
                    String conflictId = intent.getStringExtra("conflictId");
                    int retryCount = intent.getIntExtra("retrycount", 50);
                    SnapshotMetadata parcelable_metadata =
                            intent.getParcelableExtra("snapshotmeta");

                    // Same routing as the load branch, except that a final choice is written
                    // rather than read.
                    if (conflictId == null) {
                        writeSnapshot(parcelable_metadata);
                    } else {
                        Log.d(tag, "resolving " + parcelable_metadata);
                        resolveConflict(requestCode, conflictId, retryCount, parcelable_metadata);
                    }
                }
            }
        }
    }

    /**
     * Submits only when this instance holds an account; the returned task is not observed, and the
     * analytics event carries the score as text.
     */
    public void submitScore(int top_ep) {
        if (account != null) {
            Games.getLeaderboardsClient(this.activity, account)
                    .submitScore(this.activity.getString(R.string.leaderboard_top_ep), top_ep);
            analytics.logEvent("Submit Score", String.valueOf(top_ep));
        }
    }

    public void signOut() {
        // Does nothing when GoogleSignIn has no cached account; otherwise the account field is
        // cleared only once sign-out completes.
        if (isSignedIn()) {
            signInClient.signOut()
                    .addOnCompleteListener(this.activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            account = null;
                        }
                    });
        }
    }

    public void showLeaderboard() {
        // Checks the cached field first, then refreshes it from GoogleSignIn's last account before
        // building the leaderboard intent.
        if (account == null) {
            showSignInError();
            Log.d(tag, "Can't show Leaderboard");
        } else {
            showProgress(R.string.loading_pls_wait);
            Log.d(tag, "Show Leaderboard");
            account = GoogleSignIn.getLastSignedInAccount(activity);
            if (account != null) {
                Games.getLeaderboardsClient(activity, account)
                        .getLeaderboardIntent(activity.getString(R.string.leaderboard_top_ep))
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                Log.d(tag, "GET Leaderboard Success");
                                // The spinner closes before the leaderboard screen starts; that
                                // screen's result returns under RC_GOOGLEPLAY_LEADERBOARD.
                                dismissProgress();
                                activity.startActivityForResult(intent, RC_GOOGLEPLAY_LEADERBOARD);
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                                dismissProgress();
                                Crashlytics.logException(e);
                            }
                        });
            } else {
                // With no cached account the spinner still has to be closed, since it is not
                // cancelable.
                dismissProgress();
            }
        }
    }

    /**
     * Same flow as showLeaderboard, but for the achievements screen, whose result returns under
     * RC_GOOGLEPLAY_ACHIEVEMENT.
     */
    public void showAchievements() {
        if (account == null) {
            showSignInError();
        } else {
            showProgress(R.string.loading_pls_wait);
            account = GoogleSignIn.getLastSignedInAccount(activity);
            if (account != null) {
                Games.getAchievementsClient(activity, account)
                        .getAchievementsIntent()
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                activity.startActivityForResult(intent, RC_GOOGLEPLAY_ACHIEVEMENT);
                                dismissProgress();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                                Crashlytics.logException(e);
                                dismissProgress();
                            }
                        });
            } else {
                dismissProgress();
            }
        }
    }

    /**
     * True on a fresh install, where the preference is absent and reads as not selected, and after
     * a successful login; false after a failure or a guest choice.
     */
    public boolean isLoginStateValid() {
        int state = loadLoginState();
        return state == LOGIN_NOT_SELECTED || state == LOGIN_SUCCESS;
    }

    /**
     * apply updates the in-memory preferences at once and writes them to disk asynchronously, so
     * loadLoginState sees the new value immediately.
     */
    private void saveLoginState(int state) {
        activity.getSharedPreferences("GAME_PROFILE", Context.MODE_PRIVATE)
                .edit()
                .putInt("LOGIN_STATE", state)
                .apply();
    }

    private int loadLoginState() {
        return activity.getSharedPreferences("GAME_PROFILE", Context.MODE_PRIVATE)
                .getInt("LOGIN_STATE", LOGIN_NOT_SELECTED);
    }

    /**
     * Marks the state as failed before asking. Login restarts sign-in, while Cancel records a
     * guest choice and clears the account.
     */
    private void showSignInError() {
        saveLoginState(LOGIN_FAIL);
        new MaterialDialogBuilder(activity)
                .setMessage(activity.getString(R.string.signin_other_error))
                .setBannerDrawable(R.drawable.dialog_banner)
                .setPositiveText(R.string.login)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        startSignIn();
                    }
                })
                .setNegativeText(R.string.btn_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        saveLoginState(LOGIN_GUEST);
                        account = null;
                        analytics.logEvent("Login as Guest");
                    }
                })
                .setCancelable(true)
                .setAutoDismiss(false)
                .show();
    }

    /**
     * One spinner is shared by all flows; showProgress replaces it and dismissProgress closes it
     * if it is showing.
     */
    private AlertDialog progressDialog;

    public void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    private void showProgress(int message) {
        // Closes any earlier spinner first so the old one is not left on screen when the reference
        // is overwritten.
        dismissProgress();
        // Built non-cancelable, so every path that shows it must end in dismissProgress.
        progressDialog = new SpotsDialog.Builder()
                .setContext(activity)
                .setTheme(R.style.Custom)
                .setCancelable(false)
                .build();
        progressDialog.setMessage(activity.getString(message));
        progressDialog.show();
    }

    /**
     * Changes only the in-memory static save data; nothing reaches the cloud until saveGame
     * commits it.
     */
    public void putValue(String key, String value) {
        saveData.putString(key, value);
    }

    /**
     * After a successful load this reflects the snapshot's contents, because readSnapshot replaced
     * the shared object.
     */
    public String getValue(String key) {
        return saveData.getString(key);
    }

    /**
     * Without a cached Google account it returns doing nothing. Without the Drive app-folder scope
     * it requests that scope, and the load resumes from onActivityResult under
     * RC_GOOGLEPLAY_LOAD_CONNECT.
     */
    public void loadGame() {
        account = GoogleSignIn.getLastSignedInAccount(activity);

        if (account != null) {
            if (!GoogleSignIn.hasPermissions(account, Drive.SCOPE_APPFOLDER)) {
                GoogleSignIn.requestPermissions(activity, RC_GOOGLEPLAY_LOAD_CONNECT, account,
                        Drive.SCOPE_APPFOLDER
                );
            } else {
                snapshotsClient = Games.getSnapshotsClient(activity, account);
                // Null metadata makes openSnapshot use currentSaveName.
                loadSnapshot(null);
            }
        }
    }

    /**
     * Mirrors loadGame for writing; a permission request resumes under RC_SAVE_CONNECT.
     */
    public void saveGame() {
        account = GoogleSignIn.getLastSignedInAccount(activity);

        if (account != null) {

            if (!GoogleSignIn.hasPermissions(account, Drive.SCOPE_APPFOLDER)) {
                GoogleSignIn.requestPermissions(activity, RC_SAVE_CONNECT, account,
                        Drive.SCOPE_APPFOLDER);
            } else {
                snapshotsClient = Games.getSnapshotsClient(activity, account);
                writeSnapshot(null);
            }
        }
    }

    /**
     * Opens the snapshot, passes it through resolveOpenResult with a retry count of 0, then writes
     * the current save data. A conflict instead launches the picker, and the write resumes from
     * onActivityResult under RC_SAVING_SNAPSHOT.
     */
    private void writeSnapshot(SnapshotMetadata curMetadata) {
        openSnapshot(curMetadata)
                .addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                    @Override
                    public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {

                        // A failed open has already been shown by openSnapshot.
                        if (!task.isSuccessful()) {
                            return;
                        }
                        SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();

                        Snapshot snapshot = resolveOpenResult(RC_SAVING_SNAPSHOT, result, 0);

                        // Null means a conflict was handed to the picker, so nothing is written
                        // now.
                        if (snapshot == null) {
                            return;
                        }

                        Log.d(tag, "Writing data to snapshot: " +
                                snapshot.getMetadata().getUniqueName());

                        commitSnapshot(snapshot)
                                .addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                                    @Override
                                    public void onComplete(Task<SnapshotMetadata> task) {
                                        if (task.isSuccessful()) {
                                            Log.i(tag, "Snapshot saved!");
                                        } else {
                                            showError(task.getException(), activity.getString(R.string.write_snapshot_error));
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Overwrites the contents with the serialized save data, sets the host banner as cover image
     * and a timestamp as description, and lets SnapshotCoordinator commit and close the snapshot;
     * the returned task yields the resulting metadata.
     */
    private Task<SnapshotMetadata> commitSnapshot(Snapshot snapshot) {
        snapshot.getSnapshotContents().writeBytes(saveData.toBytes());

        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                .setCoverImage(activity.getBanner())
                .setDescription("Modified data at: " + Calendar.getInstance().getTime())
                .build();

        return SnapshotCoordinator.getInstance()
                .commitAndClose(snapshotsClient, snapshot, metadataChange);
    }

    /**
     * Reading counterpart of writeSnapshot; it shows a spinner that both the success and the
     * failure listeners dismiss.
     */
    private void loadSnapshot(SnapshotMetadata curMetadata) {
        showProgress(R.string.loading_save_game);
        openSnapshot(curMetadata)
                .addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                    @Override
                    public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> result) {

                        Snapshot snapshot = resolveOpenResult(RC_LOADING_SNAPSHOT, result, 0);

                        if (snapshot == null) {
                            Log.w(tag, "Conflict was not resolved automatically, waiting" +
                                    " for user to resolve.");
                        } else {
                            try {
                                // If reading throws, only a log entry is made and the previous
                                // save data remains in use.
                                readSnapshot(snapshot);
                                Log.i(tag, "Snapshot loaded.");
                            } catch (IOException e) {
                                Log.e(tag, "Error while reading snapshot contents: " +
                                        e.getMessage());
                            }
                        }

                        // The snapshot was only read, so it is discarded rather than committed,
                        // which also closes it in the coordinator.
                        SnapshotCoordinator.getInstance()
                                .discardAndClose(snapshotsClient, snapshot)
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        showError(e, "There was a problem discarding the snapshot!");
                                    }
                                });
                        dismissProgress();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // openSnapshot's own listener has already shown the failure; only the
                        // spinner is left to close.
                        dismissProgress();
                    }
                });

    }

    /**
     * The user sees the message, while Crashlytics receives the exception rather than the message.
     */
    private void showError(Exception e, String message) {
        Toast.makeText(this.activity, message, Toast.LENGTH_LONG).show();
        Crashlytics.logException(e);
    }

    /**
     * Replaces the static save data with one built from the snapshot's full contents; if readFully
     * throws, the assignment never runs.
     */
    private void readSnapshot(Snapshot snapshot) throws IOException {
        // Load the game data from the Snapshot
        saveData = new SaveGameData(snapshot.getSnapshotContents().readFully());
    }

    /**
     * Returns the data when the open has no conflict. On a conflict it sends both versions to the
     * picker with the retry count raised by one, so 0 on a first open becomes 1, and returns null
     * so the caller stops and waits for onActivityResult.
     */
    Snapshot resolveOpenResult(final int requestCode, SnapshotsClient.DataOrConflict<Snapshot> result,
                               final int retryCount) {
        final int newRetryCount = retryCount + 1;
        if (!result.isConflict()) {
            return result.getData();
        }

        Log.i(tag, "Open resulted in a conflict!");

        SnapshotsClient.SnapshotConflict conflict = result.getConflict();

        Snapshot snapshot = conflict.getSnapshot();

        Snapshot conflictSnapshot = conflict.getConflictingSnapshot();

        ArrayList<Snapshot> snapshotList = new ArrayList<>(2);

        snapshotList.add(snapshot);
        snapshotList.add(conflictSnapshot);

        // Display both snapshots to the user:
        startSelectSnapshot(requestCode, snapshotList, conflict.getConflictId(), newRetryCount);

        return null;
    }

    /**
     * Opens the version the user picked, has SnapshotCoordinator resolve conflictId with its data,
     * and passes the outcome through resolveOpenResult again. A further conflict reopens the
     * picker with the count raised again. A settled snapshot goes back into onActivityResult under
     * the same requestCode, which then loads or writes it by metadata.
     */
    private Task<SnapshotsClient.DataOrConflict<Snapshot>> resolveConflict(
            final int requestCode, final String conflictId,
            final int retryCount,
            SnapshotMetadata serverSnapshotMetadata) {
        Log.i(tag, "Resolving conflict retry count = " + retryCount + " conflictid = " + conflictId);
        return openSnapshot(serverSnapshotMetadata)
                .continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {
                    @Override
                    public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {

                        // If the open failed, getResult throws here and the returned task fails
                        // without reaching the coordinator.
                        return SnapshotCoordinator.getInstance()
                                .resolveConflict(snapshotsClient,
                                        conflictId, task.getResult()
                                                .getData())
                                .addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                                    @Override
                                    public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {

                                        if (!task.isSuccessful()) {
                                            showError(task.getException(),
                                                    "There was a problem opening a file for resolving the conflict!");
                                            return;
                                        }
                                        Snapshot snapshot = resolveOpenResult(requestCode, task.getResult(), retryCount);

                                        Log.d(tag, "resolved snapshot conflict - snapshot is "
                                                + snapshot);

                                        if (snapshot != null) {
                                            // No conflictId extra is added, so onActivityResult
                                            // takes its direct load or write branch.
                                            Intent result = new Intent("");
                                            result.putExtra("snapshotmeta", snapshot.getMetadata().freeze());
                                            onActivityResult(requestCode, Activity.RESULT_OK, result);
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Before opening, it waits on SnapshotCoordinator for the chosen name. continueWithTask runs
     * whether or not that wait failed, so a wait error is shown and the open is still attempted.
     * Open failures are shown here as well, so callers only need to stop.
     */
    private Task<SnapshotsClient.DataOrConflict<Snapshot>> openSnapshot(
            SnapshotMetadata metadata) {

        // True only for metadata with a unique name; null metadata and metadata without a name
        // both fall back to currentSaveName.
        final boolean create = metadata != null && metadata.getUniqueName() != null;

        if (create) {
            Log.i(tag, "Opening snapshot using metadata: " + metadata);
        } else {
            Log.i(tag, "Opening snapshot using currentSaveName: " + currentSaveName);
        }

        final String name = create ? metadata.getUniqueName() : currentSaveName;

        return SnapshotCoordinator.getInstance()
                .waitForClosed(name).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        showError(e, "There was a problem waiting for the file to close!");
                    }
                })
                .continueWithTask(new Continuation<com.google.android.gms.common.api.Result,
                        Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {
                    @Override
                    public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(Task<com.google.android.gms.common.api.Result> task) throws Exception {

                        return (create ? SnapshotCoordinator.getInstance()
                                .openByMetadata(snapshotsClient, metadata)
                                : SnapshotCoordinator.getInstance()
                                .openByName(snapshotsClient, name, true))
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        showError(e, create
                                                ? activity.getString(R.string.error_opening_metadata)
                                                : activity.getString(R.string.error_opening_filename));
                                    }
                                });
                    }
                });
    }

    /**
     * Freezes each snapshot's metadata so it can be parcelled, and stores the conflict id and
     * retry count under the extra keys that onActivityResult reads back. code doubles as the
     * request code, so the picker's result returns to the load or save branch that started it.
     */
    private void startSelectSnapshot(int code, ArrayList<Snapshot> snapshots, String conflictId, int retryCount) {
        ArrayList<SnapshotMetadata> metadataList = new ArrayList<>(snapshots.size());

        for (Snapshot snapshot : snapshots) {
            metadataList.add(snapshot.getMetadata().freeze());
        }

        Intent intent = new Intent(activity,
                SelectSnapshotActivity.class);
        intent.putParcelableArrayListExtra("snapshotmetaList", metadataList);
        intent.putExtra("conflictId", conflictId);
        intent.putExtra("retrycount", retryCount);

        Log.d(tag, "Starting activity to select snapshot");
        activity.startActivityForResult(intent, code);
    }
}
