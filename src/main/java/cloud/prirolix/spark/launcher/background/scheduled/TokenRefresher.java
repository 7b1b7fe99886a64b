/*
 * Refreshes the stored token through the token holder, first after 600 seconds by default, then
 * every 2700 seconds.
 */
package cloud.prirolix.spark.launcher.background.scheduled;

public class TokenRefresher extends BackgroundRunnable {
   protected TokenRefresher() {
   }

   @Override
   public void runInternal() {
      getTokenHolder().refreshToken();
   }

   @Override
   protected long getInitialDefaultDelay() {
      return 600;
   }


   @Override
   long getPeriodBetweenSuccessiveExecutions() {
      return 2700;
   }
}
