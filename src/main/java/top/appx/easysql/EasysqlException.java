/*
 * Unchecked exception that the BaseDatabase transaction methods and SetIdValue use to wrap
 * failures. It is a different class from top.appx.easysql.ex.EasySqlException, so catching one
 * does not catch the other.
 */
package top.appx.easysql;

public class EasysqlException extends RuntimeException{

	public EasysqlException() {
	}

	public EasysqlException(String message) {
		super(message);
	}

	public EasysqlException(String message, Throwable cause) {
		super(message, cause);
	}

	public EasysqlException(Throwable cause) {
		super(cause);
	}

	public EasysqlException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
	
}
