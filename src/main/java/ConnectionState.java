/**
 * The unlock request that the offer sends to the billing service, and its answer.
 */
public final class ConnectionState {
    // the part of the game screen that blinks: 0 slots, 1 pieces, 2 score animation, 6 lives
    static int blinkTarget;

    static void sendRequest() {
        GameAssets.pendingRequest = "unlock " + GameAssets.selectedCharacter;
        GameAssets.requestStatus = 0;
    }

    // Runs on the frame after sendRequest, so "发送中..." is shown while the service is asked.
    static void answerRequest() {
        boolean paid = BillingService.charge(GameAssets.pendingRequest);
        if(paid)
            GameAssets.unlockedMask |= 1 << GameAssets.selectedCharacter;
        GameAssets.requestStatus = -1;
        ScreenRenderer.scrollPos = 0;
        GameAssets.activeMessage = GameAssets.texts[paid ? 12 : 11];
        GameAssets.notifyOnClose = true;
    }

    static void onMessageClosed() {
        GameAssets.pendingRequest = null;
        GameAssets.open(PlayState.previousScreen == 0 ? 10 : 9, 0);
    }
}
