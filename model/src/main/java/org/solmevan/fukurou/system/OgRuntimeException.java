package org.solmevan.fukurou.system;

/**
 * 処理中に発生したエラーを、非チェック例外として通知します。
 *
 * @og.group エラー処理
 */
public class OgRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 650020160930L ;

    /**
     * 詳細メッセージを指定して、例外を作成します。
     *
     * @param   msg     詳細メッセージ
     */
    public OgRuntimeException( final String msg ) {
        super( msg );
    }

    /**
     * 詳細メッセージと原因を指定して、例外を作成します。
     *
     * @param   msg     詳細メッセージ
     * @param   cause   原因となった例外
     */
    public OgRuntimeException( final String msg , final Throwable cause ) {
        // The cause is kept, so its stack trace prints under this exception as the cause.
        super( msg , cause );
    }
}
