package org.garvovex.corenut.pf.jdbc.qryfun;

import org.garvovex.corenut.commons.devprocess.CoverageMetric;
import org.garvovex.corenut.pf.core.model.ParameterMap;

/**
 * 在查询语句中嵌入对于指定对象的权限检查
 * 该嵌入查询函数需要有三个强制参数:
 *   1. 指向待检查的对象(ObjectId)。
 *   2. 指向当前正在操作的用户(UserId)。
 *   3. 指向操作所需要的权限。
 * 
 */
@CoverageMetric(metric = CoverageMetric.Level.FULL)
public class EmbQryACLCheckMSSQL extends EmbQryACLCheck {
	/**
	 * 根据输入的参数不同，生成不同的SQL片段
	 * 如果 per_para 对应的参数类型为 Integer 类型，则表示这是计算继承权限。
	 * 		值为 1 时具体语句为
	 * 			AND ACL_OBJECTPERMISSION.PERMISSION > 0
	 * 		否则具体语句为
	 * 			AND ACL_OBJECTPERMISSION.PERMISSION & #ACL_PERMISSON# = #ACL_PERMISSON#
	 * 如果 per_para 对应的参数类型为 int[] 类型，则表示这是计算独立权限。
	 * 		这种情况下具体语句为
	 * 			AND 
	 *                    ( ACL_OBJECTPERMISSION.PERMISSION & ACL_PERMISSON1 = ACL_PERMISSON1 
	 * 			OR ACL_OBJECTPERMISSION.PERMISSION & ACL_PERMISSON2 = ACL_PERMISSON2
	 * 			...)
	 * 
	 * @param per_para
	 * @param qryParaMap
	 * @return
	 */
	@Override
	protected StringBuffer genPermissionSQLFragment(String per_para, ParameterMap qryParaMap) {
		Object per_obj = qryParaMap.get(per_para);
		StringBuffer per_criteria = null;
		// An Integer of 1 only requires some permission bit to be set. Any other Integer keeps the
		// #name# placeholder, so its value is supplied as a query parameter rather than inlined.
		if (per_obj instanceof Integer) {
			per_criteria = ((Integer) qryParaMap.get(per_para)).intValue() == 1 ?
				new StringBuffer(20).append("             AND ACL_OBJECTPERMISSION.PERMISSION > 0 \n")
				:
				new StringBuffer(40).append("             AND ACL_OBJECTPERMISSION.PERMISSION & #")
				.append(per_para).append("# = #").append(per_para).append("#\n");
		} else {
			// Any non-Integer value is cast to int[]. Each element is inlined as a literal and the
			// tests are joined with OR, so holding any one listed permission passes. For example,
			// {1,4} gives "AND ( ... & 1 = 1 OR ... & 4 = 4)".
			int[] per_ary = (int[]) per_obj;
			per_criteria = new StringBuffer(20 * per_ary.length + 20);
			per_criteria.append("             AND (");
			for (int i = 0; i < per_ary.length; i++) {
				if (i != 0) {
					per_criteria.append(" OR ");
				}
				per_criteria.append(" ACL_OBJECTPERMISSION.PERMISSION & ")
				.append(per_ary[i]).append(" = ").append(per_ary[i]);
			}
			per_criteria.append(")\n");
		}
		return per_criteria;
	}
}
