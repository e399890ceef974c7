/*
 * On the leaderboard-position action, silently signs the player in to Google Play Games, loads the
 * current player's score on one leaderboard, and posts a notification chosen by comparing that
 * result with the rank stored by the previous run. The rank and raw score live in private shared
 * preferences. They are read before the notification is chosen and written after it, so each
 * successful load becomes the baseline for the next one. Nothing is returned to the caller;
 * results show up only as notifications and stored values.
 */
package com.evdeza.fifaarena.fo4.gameservices;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.evdeza.fifaarena.fo4.R;
import com.evdeza.fifaarena.fo4.utility.AppUtils;
import com.evdeza.fifaarena.fo4.utility.NotificationHelper;

import java.text.NumberFormat;
import java.util.Locale;

public class LeaderboardRankHelper {

  /**
   * Any other action string, including null, does nothing; equals is called on the constant, so a
   * null action does not throw.
   */
  public static void handleLeaderboardAction(final Context context, String action) {
    if ("ACTION_LEADERBOARD_POSITION".equals(action)) {
      Log.d("GAMESERVICET", "EXECUTE TASK");

      GoogleSignInOptions signInOptions =
          new GoogleSignInOptions.Builder(
                  GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
              .b()
              .build();

      // Silent sign-in needs no user interaction; if it fails, the flow stops at the log line in
      // the else branch.
      GoogleSignIn
          .getClient(context, signInOptions)
          .silentSignIn()
          .addOnCompleteListener(
              new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                  if (task.isSuccessful()) {
                    Log.d("GAMESERVICET", "LOGIN SUCCESS");
                    GoogleSignInAccount signedInAccount = task.getResult();

                    // The continuation runs only when the score load succeeds; a failed load posts
                    // no notification and leaves the stored rank unchanged.
                    Games.getLeaderboardsClient(context, signedInAccount)
                        .loadCurrentPlayerLeaderboardScore(context.getString(R.string.leaderboard_top_ep), 1,
                            0)
                        .onSuccessTask(
                            new SuccessContinuation<com.google.android.gms.games.AnnotatedData<LeaderboardScore>, Object>() {

                              @Override
                              public Task<Object> then(com.google.android.gms.games.AnnotatedData<LeaderboardScore> data)
                                  throws Exception {
                                if (data != null) {
                                  // Before anything has been stored, loadRank gives
                                  // Long.MAX_VALUE, so the first branch below cannot fire and a
                                  // first run falls through to the score or zero-score message.
                                  long lastRank = loadRank(context);
                                  LeaderboardScore rankScore = data.get();

                                  // A larger rank number means the position moved down. With a
                                  // stored rank of 10 and a new rank of 15, delta is 5, and that
                                  // value fills both the title and the content templates.
                                  if (rankScore != null && lastRank < rankScore.getRank()) {
                                    long delta = rankScore.getRank() - lastRank;
                                    NotificationHelper.showNotification(
                                        context, AppUtils.randomFormattedString(
                                            context, R.array.rank_delta_title, String.valueOf(delta)),
                                        AppUtils.randomFormattedString(
                                            context, R.array.rank_delta_content,
                                            String.valueOf(delta)));
                                  } else if (rankScore != null && rankScore.getRawScore() > 0) {
                                    // An unchanged or better rank with a positive score shows the
                                    // score with locale grouping (12345 becomes 12,345 in an
                                    // English locale) plus the rank, both passed as arguments to
                                    // randomly chosen templates.
                                    NotificationHelper.showNotification(
                                        context, AppUtils.randomFormattedString(
                                            context, R.array.rank_score_title,
                                            NumberFormat.getNumberInstance(
                                                Locale.getDefault()).format(
                                                rankScore.getRawScore()), String.valueOf(
                                                rankScore.getRank())),
                                        AppUtils.randomFormattedString(
                                            context, R.array.rank_score_content,
                                            NumberFormat.getNumberInstance(
                                                Locale.getDefault()).format(
                                                rankScore.getRawScore()),
                                            String.valueOf(
                                                rankScore.getRank())));
                                  } else if (rankScore != null && rankScore.getRawScore() == 0) {
                                    // A zero score gets its own messages with no arguments; a
                                    // negative raw score matches none of the branches and posts
                                    // nothing.
                                    NotificationHelper.showNotification(
                                        context, AppUtils.randomFormattedString(
                                            context, R.array.rank_zero_title),
                                        AppUtils.randomFormattedString(
                                            context, R.array.rank_zero_content));
                                  }

                                  // Saving comes after the comparison so the next run compares
                                  // against this result; a null score keeps the old stored values.
                                  if (rankScore != null) {
                                    saveRank(context, rankScore);
                                  }
                                }

                                return null;
                              }
                            });
                  } else {
                    Log.d("GAMESERVICE", "LOGIN FAIL");
                  }
                }
              });
    }
  }

  /**
   * Writes to the same preference file and rank key that loadRank reads; apply commits the edit
   * asynchronously.
   */
  private static void saveRank(Context context, LeaderboardScore rankScore) {
    context
        .getSharedPreferences("LEADERBOARD_SP", Context.MODE_PRIVATE)
        .edit()
        .putLong("RANK", rankScore.getRank())
        .putLong("SCORE", rankScore.getRawScore())
        .apply();
  }

  // Returns Long.MAX_VALUE when no rank has been stored yet.
  private static long loadRank(Context context) {
    return context
        .getSharedPreferences("LEADERBOARD_SP", Context.MODE_PRIVATE)
        .getLong("RANK", Long.MAX_VALUE);
  }
}
