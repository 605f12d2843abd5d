/* Stand-in for Play Games' PlayGames entry point: hands out the sign-in and leaderboard clients, which share
   the per-process sign-in state and best scores kept here (with reset and score hooks for tests). */
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

public final class PlayGames {
    static boolean signedIn;
    static final Map<String, Long> scores = new HashMap<>();

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient();
    }

    /** Test hook: the best score submitted to a board, or null if none. */
    public static Long getBestScore(String leaderboardId) {
        return scores.get(leaderboardId);
    }

    /** Test hook: signed out, no scores. */
    public static void reset() {
        signedIn = false;
        scores.clear();
    }

    static <T> Task<T> answer(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(result));
        return source.getTask();
    }

    // Fails with SIGN_IN_REQUIRED when the player is not signed in
    static <T> Task<T> answerSignedIn(T result) {
        if (signedIn) {
            return answer(result);
        }
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setException(
                new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED))));
        return source.getTask();
    }
}
