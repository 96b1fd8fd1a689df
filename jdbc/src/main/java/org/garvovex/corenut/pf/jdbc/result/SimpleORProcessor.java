/*
 * Builds one object from each result row for the class given at construction. A one-column row
 * with a scalar, LOB or byte[] target type is converted to that type; any other row becomes a new
 * instance whose properties are set by column name. The current row's object sits in one field
 * that getResult and both snippet methods work on, so callers use it between one startProcess and
 * the next. Column metadata must be set before a row reaches the bean path.
 */
package org.garvovex.corenut.pf.jdbc.result;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.garvovex.corenut.commons.devprocess.CoverageMetric;
import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.pf.core.DaoException;
import org.garvovex.corenut.pf.core.PageList;
import org.garvovex.corenut.pf.core.PageOption;
import org.garvovex.corenut.pf.core.ResultProcessor;
import org.garvovex.corenut.pf.core.RowColumnMetaData;
import org.garvovex.corenut.pf.jdbc.JDBCPageList;

/**
 * Simple object relation processor which will inject properties of resultset to one object.
 */
@CoverageMetric(metric = CoverageMetric.Level.AVERAGE)
public class SimpleORProcessor implements ResultProcessor<Object> {
	/**
	 * {@link ErrorCode}s of {@link SimpleORProcessor}
	 * 
	 */
	public enum ORProcessError {

		/** Fail to create row data instance for ${1} */
		@ErrorCode(comment = "Fail to create row data instance for ${1}")
		CREATE_ROW_INSTANCE_FAIL,
		/** Fail to get property ${1} */
		@ErrorCode(comment = "Fail to get property ${1}")
		GET_PROPERTY_FAIL,
		/** No such a property ${1} in this class */
		@ErrorCode(comment = "No such a property ${1} in this class")
		NO_SUCH_PROPERTY,
		/** Result type ${1} is not support! */
		@ErrorCode(comment = "Result type ${1} is not support!")
		INVALID_RES_TYPE,
		/**
		 * For collection type result, the element type must be specified by Select
		 * annotation explicitly!
		 */
		@ErrorCode(comment = "For collection type result, the element type must be specified by Select annotation explicitly!")
		RTN_TYPE_IMPLICIT,
		/** Fail to get object ${1} to type ${2} from result set! */
		@ErrorCode(comment = "Fail to get object ${1} to type ${2} from result set!")
		GET_OBJ_FAIL,
	}

	/**
	 * Object for the row last passed to startProcess; replaced on each call and null for an empty
	 * row.
	 */
	private Object rowObj;
	private Class resObjCls;
	private List<RowColumnMetaData> metaDatas;

	/**
	 * constructor.
	 * 
	 * @param resObjCls class of the result object
	 */
	public SimpleORProcessor(Class resObjCls) {
		this.resObjCls = resObjCls;
	}

	/**
	 * {@inheritDoc}
	 */
	public PageList getEmptyResult() {
		return new JDBCPageList();
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	public Object getResult() {
		// Only the latest row's object is kept, so after a full pass this is the last row's
		// result.
		return rowObj;
	}

	/**
	 * {@inheritDoc}
	 */
	public void initialize() {
		// do nothing.
	}

	/**
	 * {@inheritDoc}
	 */
	public void startProcess(List<?> row) {
		// An absent, empty or single-null row gives null; a row of several null columns still
		// yields a fresh bean.
		if (row == null
				|| row.isEmpty()
				|| (row.size() == 1 && row.get(0) == null)) {
			rowObj = null;
			return;
		}
		Object first_ele = row.get(0);

		// A one-column row still takes the bean path when the target is not a scalar type.
		if (row.size() == 1 && isPrimitiveDBType(this.resObjCls)) {
			try {
				// Convert BigDecimal and BigInteger values to the requested type.
				rowObj = first_ele;
				// Narrowing follows BigDecimal rules: 3.7 to Integer gives 3, and 300 to Byte
				// gives 44 because only the low eight bits are kept.
				if (rowObj instanceof BigDecimal) {
					BigDecimal num = (BigDecimal) rowObj;
					if (Byte.class.getName().equals(this.resObjCls.getName())
							|| byte.class.getName().equals(this.resObjCls.getName())) {
						rowObj = num.byteValue();
					} else if (Integer.class.getName().equals(this.resObjCls.getName())
							|| int.class.getName().equals(this.resObjCls.getName())) {
						rowObj = num.intValue();
					} else if (Double.class.getName().equals(this.resObjCls.getName())
							|| double.class.getName().equals(this.resObjCls.getName())) {
						rowObj = num.doubleValue();
					} else if (Float.class.getName().equals(this.resObjCls.getName())
							|| float.class.getName().equals(this.resObjCls.getName())) {
						rowObj = num.floatValue();
					} else if (Long.class.getName().equals(this.resObjCls.getName())
							|| long.class.getName().equals(this.resObjCls.getName())) {
						rowObj = num.longValue();
					} else if (Short.class.getName().equals(this.resObjCls.getName())
							|| short.class.getName().equals(this.resObjCls.getName())) {
						rowObj = num.shortValue();
					} else if (!this.resObjCls.isInstance(num)) {
						rowObj = ConvertUtils.convert(num.toString(), this.resObjCls);
					}
				} else if (rowObj instanceof java.math.BigInteger) {
					java.math.BigInteger num = (java.math.BigInteger) rowObj;
					if (Integer.class.getName().equals(this.resObjCls.getName())
							|| int.class.getName().equals(this.resObjCls.getName())) {
						rowObj = num.intValue();
					} else if (Long.class.getName().equals(this.resObjCls.getName())
							|| long.class.getName().equals(this.resObjCls.getName())) {
						rowObj = num.longValue();
					} else if (!this.resObjCls.isInstance(num)) {
						rowObj = ConvertUtils.convert(num.toString(), this.resObjCls);
					}
				} else if (rowObj instanceof Clob) {
					Clob clob = (Clob) rowObj;
					if (InputStream.class.isAssignableFrom(this.resObjCls)) {
						rowObj = clob.getAsciiStream();
					} else if (Reader.class.isAssignableFrom(this.resObjCls)) {
						rowObj = clob.getCharacterStream();
					} else if (String.class.isAssignableFrom(this.resObjCls)) {
						rowObj = clob.getSubString(1, (int) clob.length());
					} else if (!this.resObjCls.isInstance(clob)) {
						throw new IllegalArgumentException(
								"The return type should be InputStream, Reader or String for DB type Clob");
					}
				} else if (rowObj instanceof Blob) {
					// A Blob becomes its full byte array for a byte[] target, and a Blob target
					// keeps it unchanged.
					Blob blob = (Blob) rowObj;
					if (InputStream.class.isAssignableFrom(this.resObjCls)) {
						rowObj = blob.getBinaryStream();
					} else if (byte[].class.isAssignableFrom(this.resObjCls)) {
						rowObj = blob.getBytes(1, (int) blob.length());
					} else if (!this.resObjCls.isInstance(blob)) {
						throw new IllegalArgumentException(
								"The return type should be InputStream or byte[] for DB type Blob");
					}
				} else {
					// A value whose type does not fit is converted from its string form, e.g. a
					// Long 42 becomes "42" and then Integer 42.
					if (rowObj != null && !this.resObjCls.isAssignableFrom(rowObj.getClass())) {
						rowObj = ConvertUtils.convert(rowObj.toString(), this.resObjCls);
					}
				}
			} catch (SQLException e) {
				// Errors from reading a LOB are reported with the value being converted and the
				// target class.
				throw new DaoException(ORProcessError.GET_OBJ_FAIL, e, rowObj, this.resObjCls
						.toString());
			}
		} else {
			try {
				// The bean path needs an accessible no-argument constructor; any reflection
				// failure becomes CREATE_ROW_INSTANCE_FAIL.
				rowObj = this.resObjCls.newInstance();
			} catch (Exception e) {
				throw new DaoException(ORProcessError.CREATE_ROW_INSTANCE_FAIL, e, this.resObjCls.toString());
			}
			BeanInjector bi = new BeanInjector(this.resObjCls);
			// Each column sets the property named after it from the row slot at its 1-based index
			// minus one; a null metadata list fails here.
			for (RowColumnMetaData meta : getMetaDatas()) {
				bi.setBeanProperty(rowObj, meta.getName(), row.get(meta.getIndex() - 1));
			}
		}
	}

	/**
	 * Types treated as one value rather than a bean: any Number, the listed primitives and
	 * wrappers, String, Character, Boolean, Clob and Blob types and byte[]; names are compared, so
	 * a primitive and its wrapper both match.
	 */
	@SuppressWarnings("unchecked")
	private boolean isPrimitiveDBType(Class cls) {
		return Number.class.isAssignableFrom(cls)
				|| Integer.class.getName().equals(cls.getName())
				|| int.class.getName().equals(cls.getName())
				|| Byte.class.getName().equals(cls.getName())
				|| byte.class.getName().equals(cls.getName())
				|| Character.class.getName().equals(cls.getName())
				|| char.class.getName().equals(cls.getName())
				|| String.class.getName().equals(cls.getName())
				|| Double.class.getName().equals(cls.getName())
				|| double.class.getName().equals(cls.getName())
				|| Long.class.getName().equals(cls.getName())
				|| long.class.getName().equals(cls.getName())
				|| Float.class.getName().equals(cls.getName())
				|| float.class.getName().equals(cls.getName())
				|| Short.class.getName().equals(cls.getName())
				|| short.class.getName().equals(cls.getName())
				|| Boolean.class.getName().equals(cls.getName())
				|| boolean.class.getName().equals(cls.getName())
				|| Clob.class.isAssignableFrom(cls)
				|| Blob.class.isAssignableFrom(cls)
				|| byte[].class.getName().equals(cls.getName());
	}

	/**
	 * {@inheritDoc}
	 */
	public List<Object> getResultSnippet(String... ptys) {
		// Reads the named properties of the current row object in argument order, which is how
		// sub-query parameters are taken from a row; any lookup error becomes GET_PROPERTY_FAIL.
		List<Object> result = new ArrayList<Object>(ptys.length);
		for (String pty_name : ptys) {
			try {
				result.add(PropertyUtils.getProperty(rowObj, pty_name));
			} catch (Exception e) {
				throw new DaoException(ORProcessError.GET_PROPERTY_FAIL, e, this.resObjCls
						.toString(), pty_name);
			}
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setResultSnippet(String name, Object value) {
		try {
			// Stores a sub-query result on the current row object; every failure is reported as
			// NO_SUCH_PROPERTY, whatever its cause.
			PropertyUtils.setProperty(rowObj, name, value);
		} catch (Exception e) {
			throw new DaoException(ORProcessError.NO_SUCH_PROPERTY, e, this.resObjCls.toString(),
					name);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void endProcess() {
	}

	/**
	 * {@inheritDoc}
	 */
	public List<RowColumnMetaData> getMetaDatas() {
		return metaDatas;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setMetaDatas(List<RowColumnMetaData> metaDatas) {
		this.metaDatas = metaDatas;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setPageOption(PageOption pageOption) {
		// The page option is ignored; this processor does no paging of its own.
		;
	}
}
