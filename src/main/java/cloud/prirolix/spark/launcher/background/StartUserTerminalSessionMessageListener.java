/*
 * Answers every start-terminal-session message with an empty host session message.
 */
package cloud.prirolix.spark.launcher.background;

import com.tellario.spark.model.exec.ws.messaging.StartUserTerminalSWLHSessionVO;
import com.tellario.spark.model.exec.ws.messaging.StartUserTerminalSessionVO;

public class StartUserTerminalSessionMessageListener extends BackgroundWebSocketMessageListener<StartUserTerminalSessionVO>{
    @Override
    public void onMessageInternal(StartUserTerminalSessionVO message) {
        // The incoming message's contents are not read; only its arrival triggers the reply.
        send(new StartUserTerminalSWLHSessionVO());
    }

    @Override
    public StartUserTerminalSWLHSessionVO getErrorBody() {
        return new StartUserTerminalSWLHSessionVO();
    }
}
