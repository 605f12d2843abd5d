/* Stand-in for Play Games' LeaderboardsClient: keeps each board's best score per process and answers
   intents naming the board they would show (ACTION_SHOW_LEADERBOARD, EXTRA_LEADERBOARD_ID or "all"). */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.standin.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";
    public static final String ALL_LEADERBOARDS = "all";

    LeaderboardsClient() {
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return PlayGames.answerSignedIn(new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return PlayGames.answerSignedIn(new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, ALL_LEADERBOARDS));
    }

    public void submitScore(String leaderboardId, long score) {
        if (PlayGames.signedIn) {
            PlayGames.scores.merge(leaderboardId, score, Math::max);
        }
    }
}
