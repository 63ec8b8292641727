package com.renrotra.chesstime.pro;

import com.weldania.chesstime.MessageRouter;

/**
 * Adds nothing to MessageRouter. FcmListenerService calls route through this class.
 */
public class ProApplication extends MessageRouter {

}
