/*
 * Holds query parameters in one of two modes: as a list of named ParameterBinding entries matched
 * ignoring case, or wrapping a single bean whose properties are read by name. The lookup in get
 * goes through a BeanPropertyUtil subclass that recognises ParameterMap instances. For names it
 * cannot find, it returns a private NULL_VAL marker, which get turns into a PARA_NOT_DEFINE error
 * in list mode. The map also carries the sub-queries of the query being run. Because it is an
 * ArrayList, callers may add plain elements, such as batch rows, directly.
 */
package org.garvovex.corenut.pf.core.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.garvovex.corenut.commons.bean.BeanPropertyUtil;
import org.garvovex.corenut.commons.devprocess.AccessRestriction;
import org.garvovex.corenut.commons.devprocess.CoverageMetric;
import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.pf.core.DaoException;

@AccessRestriction(pattern="org.garvovex.corenut.pf")
@CoverageMetric(metric=CoverageMetric.Level.STRICT)
public class ParameterMap extends ArrayList{
	public static enum ParameterError{
		@ErrorCode(comment = "Parameter ${1} is not defined!")
		PARA_NOT_DEFINE,
		@ErrorCode(comment="Can't get property [${1}] value from bean ${2}!")
		GET_PARA_BEAN_VAL_FAIL,
	};
	/**
	 * Shared instance; Query.execute swaps it for a fresh map before adding anything to it.
	 */
	public static final ParameterMap EMPTY_PARA = new ParameterMap();
	
	private Object paraBean=null;
	/**
	 * Bean mode: put and putAll throw, and get reads properties of the bean.
	 */
	public ParameterMap(Object paraBean) {
		super(0);
		this.paraBean = paraBean;
	}
	public ParameterMap() {
		this.paraBean = null;		
	}

	@AccessRestriction(pattern="org.garvovex.corenut.pf")
	public class ParameterBinding{
		private String paraName;
		private Object value;
		private Class<?> valueClass;
		public ParameterBinding(String paraName,Object value, Class valueClass) {
			super();
			this.paraName = paraName;
			this.value = value;
			// When no class is given it is taken from the value, so it stays null only when both
			// are null.
			this.valueClass = valueClass == null && value != null ? value.getClass() : valueClass;
		}
		public String getParaName() {
			return paraName;
		}
		public Object getValue() {
			return value;
		}
		public void setValue(Object value) {
			this.value = value;
		}
		public Class<?> getValueClass() {
			return valueClass;
		}

		/*
		 * For acceptable debug output format
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer(50);
			sb.append("Parameter : ").append(this.getParaName()).append(" -> ");
			String val_str = this.getValue()==null?"null":this.getValue().toString();
			// Values of 30 or more characters go on their own indented line.
			if(val_str.length() < 30)
				sb.append(val_str);
			else {
				sb.append("\n    ").append(val_str);
			}

			return sb.toString();
		}
	}
	public void put(String key,Object value){
		put(key,value,null);
	}
	/**
	 * An existing binding whose name matches ignoring case keeps its class and gets only the new
	 * value; otherwise a new binding is appended. Example: put("ID", 1) then put("id", 2) leaves
	 * one binding named ID holding 2.
	 */
	public void put(String key,Object value, Class valueCls){
		if(paraBean != null)
			throw new IllegalStateException("The parameter map is JavaBean, not map, can't put values");
		boolean found=false;
		for(Iterator it=this.iterator(); it.hasNext();){
			ParameterBinding pb = (ParameterBinding)it.next();
			if(pb.getParaName().equalsIgnoreCase(key)){
				pb.setValue(value);
				found = true; 
				break;
			} 
		}
		if(!found)
			this.add(new ParameterBinding(key,value,valueCls));
	}
	public void put(String key,int value){
		this.put(key,new Integer(value));
	}
	public void put(String key,long value){
		this.put(key,new Long(value));
	}
	public void put(String key,double value){
		this.put(key,new Double(value));
	}
	public void putAll(Map<String,Object> paraMap){
		if(paraBean != null)
			throw new IllegalStateException("The parameter map is JavaBean, not map, can't put values");
		// Entries are appended without checking existing names, so a repeated name leaves two
		// bindings and lookups find the earlier one.
		for(Map.Entry entry : paraMap.entrySet()){
			this.add(new ParameterBinding(entry.getKey().toString(), entry.getValue(), null));
		}
	}
	/**
	 * Private marker that tells an unbound name apart from a name bound to null.
	 */
	private static final Object NULL_VAL= new Object();
	private static class ParameterVauleUtil extends BeanPropertyUtil{
		
		/**
		 * Retrieve the property from the bean. A ParameterMap is searched for a binding
		 * with the property name (case-insensitive); NULL_VAL marks a missing value.
		 * Other beans are handled by the super class.
		 * 
		 * @param bean
		 * @param propertyName
		 */
		protected Object retrievePropertyValue(Object bean, String propertyName){
			if(bean instanceof ParameterMap){
				for(Object ele : (ParameterMap)bean){
					ParameterBinding pb = (ParameterBinding)ele;
					if(pb.getParaName().equalsIgnoreCase(propertyName))
						return pb.getValue();
				}
				return NULL_VAL;
				
			}else if(bean == NULL_VAL){
				return NULL_VAL;
			}else 
				return super.retrievePropertyValue(bean, propertyName);
		}
	}
	private static final ParameterVauleUtil parameterVauleUtil = new ParameterVauleUtil();
	
	@AccessRestriction
	public Object get(String paraName){
		// An empty map with no bean answers null for any name instead of throwing.
		if(isEmpty() && paraBean == null) return null;
		
		Object val;
		if(this.paraBean != null) {
			val = parameterVauleUtil.getPropertyValue(paraBean, paraName);
		}else {
			val = parameterVauleUtil.getPropertyValue(this,paraName);
			// Falls back to a direct case-insensitive scan of the bindings before giving up.
			if(val == NULL_VAL) {
				for(Iterator it=this.iterator(); it.hasNext();){
					ParameterBinding pb = (ParameterBinding)it.next();
					if(pb.getParaName().equalsIgnoreCase(paraName)){
						val = pb.getValue();
						break;
					} 
				}
			}	
			if(val == NULL_VAL) 
				throw new DaoException(ParameterError.PARA_NOT_DEFINE,new Object[]{paraName});
		}
		return val;
	}
	public String toString(){
		if(this.paraBean != null){
			return ParameterMap.class.getName() + ": {\n" + paraBean.toString() + "\n}";
		}else {
			StringBuffer sb = new StringBuffer(100).append(ParameterMap.class.getName()).append(": {\n");
			for(Iterator it=this.iterator(); it.hasNext();){
				ParameterBinding pb = (ParameterBinding)it.next();
				sb.append("  ").append(pb.toString()).append(" ;");
				if(it.hasNext())
					sb.append("\n");
			}
			sb.append("\n}");
			return sb.toString();
		}
	}
	public Object getParaBean() {
		return paraBean;
	}
	private List<SubQuery> subQuerys = new ArrayList<SubQuery>(0);
	public List<SubQuery> getSubQuerys() {
		return subQuerys;
	}
	/**
	 * Stores the given list itself, so later changes to that list are seen through this map.
	 */
	public void setSubQuerys(List<SubQuery> subQuerys) {
		this.subQuerys = subQuerys;
	}
	
}
