/* Stand-in for Play Games' GamesSignInClient: reports the per-process sign-in state; signIn() stands for
   the player's consent and signs them in. Answers come as Tasks completed on the main thread. */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class GamesSignInClient {
    GamesSignInClient() {
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return PlayGames.answer(new AuthenticationResult(PlayGames.signedIn));
    }

    public Task<AuthenticationResult> signIn() {
        PlayGames.signedIn = true;
        return PlayGames.answer(new AuthenticationResult(true));
    }
}
