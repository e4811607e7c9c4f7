/*
 * Carries a user-facing error text, looked up from a string resource id, together with an optional
 * technical cause message for file encryption and decryption failures. Every constructor resolves
 * the text through AppCustom's application context, so that context must exist when the exception
 * is built.
 */
package unnamed;

import com.jalvonia.secure.notes.pages.AppCustom;

public final class CryptoException extends Exception {
    public String messageToShow;
    public String realCause;

    public CryptoException(int messageId) {
        super(AppCustom.getAppContext().getResources().getString(messageId));
        this.messageToShow = "";
        this.realCause = "";
        this.messageToShow = AppCustom.getAppContext()
                .getResources().getString(messageId);
    }

    /**
     * Only the cause's message is copied into realCause and the cause is not chained, so the stack
     * trace printed by logDetails shows only where this exception was created.
     */
    public CryptoException(int messageId, Exception realCause) {
        super(AppCustom.getAppContext().getResources().getString(messageId));
        this.messageToShow = "";
        this.realCause = "";
        this.messageToShow = AppCustom.getAppContext()
                .getResources().getString(messageId);
        this.realCause = realCause.getMessage();
    }

    public CryptoException(int messageId, String realCause) {
        super(AppCustom.getAppContext().getResources().getString(messageId));
        this.messageToShow = "";
        this.realCause = "";
        this.messageToShow = AppCustom.getAppContext()
                .getResources().getString(messageId);
        this.realCause = realCause;
    }

    public void logDetails() {
        System.out.println("BitShiftException: \n" + "messageToShow: "
                + messageToShow + "\n" + "realCause: " + realCause + "\n");
        super.printStackTrace();
    }
}
