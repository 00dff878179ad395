/*
 * Restrain kinds, which DBUtil.transSqlWhere and BaseDatabase.query switch on.
 */
package top.appx.easysql;

public enum RestrainType {

	page,max,start,between,eq,lt,gt,like,add,in,notin,order,orderDesc
	
}
