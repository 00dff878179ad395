/*
 * A value object that the where-building code reads; eq is shorthand for the plain equality case.
 */
package top.appx.easysql;

/**
 * 约束条件: 类型, 列名(或条件), 参数值
 */
public class Restrain {

	private RestrainType restrainType;
	private String key;
	private Object[] values;

	/**
	 * values is the varargs array as given: between takes two, in and notin any count, and start
	 * or max one with a null key.
	 */
	public Restrain(RestrainType restrainType, String key, Object... values) {
		this.restrainType = restrainType;
		this.key = key;
		this.values = values;
	}

	public static Restrain eq(String key, Object value) {
		return new Restrain(RestrainType.eq, key, value);
	}

	public RestrainType getRestrainType() {
		return restrainType;
	}

	public String getKey() {
		return key;
	}

	public Object[] getValues() {
		return values;
	}

}
