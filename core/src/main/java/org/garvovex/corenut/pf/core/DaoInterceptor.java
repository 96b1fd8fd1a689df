/*
 * Serves as the invocation handler behind each DAO proxy and turns a call on a DAO interface
 * method into the execution of a configured query. The constructor records the interface and data
 * source, sets the current resource context, and loads the query configuration for the interface.
 * Each call then sets that context again, finds the query by the method's name, and sorts the
 * arguments into a ParameterMap or into page, order, group and field-list options. It then picks a
 * result processor, runs the query through it and returns the processor's result.
 */
package org.garvovex.corenut.pf.core;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Map;

import org.apache.commons.logging.LogFactory;
import org.garvovex.corenut.commons.bean.InstanceFactory;
import org.garvovex.corenut.commons.devprocess.CoverageMetric;
import org.garvovex.corenut.commons.exception.ErrorCode;
import org.garvovex.corenut.commons.util.AbstractInvocationHandler;
import org.garvovex.corenut.pf.core.annotation.Parameter;
import org.garvovex.corenut.pf.core.annotation.Select;
import org.garvovex.corenut.pf.core.model.ParameterMap;
import org.garvovex.corenut.pf.core.model.Query;
import org.garvovex.corenut.pf.core.model.QueryConfigManager;
import org.garvovex.corenut.pf.core.model.QueryConfigReference;
import org.garvovex.corenut.scm.support.ResourceContext;

/**
 * <p>Description: the interceptor of DAO interface </p>
 *
 */
@CoverageMetric(metric = CoverageMetric.Level.STRICT)
class DaoInterceptor extends AbstractInvocationHandler {
	private Class<? extends DataAccessObject> daoInterf;
	private String dataSourceURI;
	public static enum InterceptError {
		@ErrorCode(comment="Method [${1}] definition invalid, " +
		"only one paging option can be specified!")
		DUPLICATED_PAGEOPTION,
		@ErrorCode(comment="Method [${1}] definition invalid, " +
		"paging option can only be applied to read (select) functions!")
		MISUSE_PAGEOPTION,
		@ErrorCode(comment="Method [${1}] definition invalid, " +
		"only one order option can be specified!")
		DUPLICATED_ORDEROPTION,
		@ErrorCode(comment="Method [${1}] definition invalid, " +
		"order option can only be applied to read (select) functions!")
		MISUSE_ORDEROPTION,
		@ErrorCode(comment="Method [${1}] definition invalid, " +
        "parameter [${2}] doesn't define Parameter annotations!")
        LACK_OF_PARA_ANNO,
        @ErrorCode(comment="Method [${1}] definition invalid, " +
        		"parameter [${2}] type incorrect!")
        PARAM_INCORRECT
    }

	/**
	 * Shared by every interceptor and keyed by query language; it supplies the fallback result
	 * processor when a query has none of its own.
	 */
	private final static InstanceFactory<ResultProcessorFactory> resProFactory =
		new InstanceFactory<ResultProcessorFactory>(
			"classpath*:org/garvovex/corenut/pf/**/ResultProcessorFactory.properties",
			InstanceFactory.InstanceManage.REUSE_INSTANCE);
	/**
	 * Queries are looked up by method name only, so overloads of one name on the interface resolve
	 * to the same query.
	 */
	private QueryConfigReference qryConfigRef;

	/**
	 * Create an instance of Dao interface invocation proxy
	 * @param daoInterf
	 * @param dataSourceURI
	 * @param configResource The configuration resource for the DAO interface
	 */
	public DaoInterceptor(Class<? extends DataAccessObject> daoInterf,
			String dataSourceURI, String configResource) {
		this.daoInterf = daoInterf;
		this.dataSourceURI = dataSourceURI;
		ResourceContext.setCurrentResourceCtx(dataSourceURI, LogFactory.getLog(daoInterf), daoInterf);
		qryConfigRef = QueryConfigManager.loadDAOModel(daoInterf, configResource);
	}

	@SuppressWarnings("unchecked")
	public Object invokeMethod(Object proxy, Method method, Object[] args) {
		ResourceContext.setCurrentResourceCtx(dataSourceURI, LogFactory.getLog(daoInterf), daoInterf);
		// The lookup runs after the resource context is set again, so the query works against this
		// interceptor's data source and interface.
		Query qry = qryConfigRef.getQryConfigMgr().getQuery(method.getName());
		// Decides whether unannotated option arguments are recognised in the single-argument case
		// and whether the Select annotation's rtnTypeParameter is passed to the result processor
		// factory.
		boolean is_select = method.getAnnotation(Select.class) != null;
		FieldList fieldList = null;
		PageOption pageOption = null;
		OrderOption orderOption = null;
		GroupOption groupOption = null;
		ParameterMap pm = new ParameterMap();
		// Index into the per-parameter annotation arrays; it stays 0 for a single argument and
		// advances once per declared parameter in the multi-argument loop.
		int i = 0;
		if(args == null || args.length == 0){
			pm = ParameterMap.EMPTY_PARA;
		} else if(args.length == 1) {
			Class<?> para_cls = method.getParameterTypes()[0];
			Annotation[] annos = method.getParameterAnnotations()[i];
			// An unannotated single argument becomes an option only for a select; in every other
			// case the whole argument is wrapped by the ParameterMap(Object) constructor.
			if(annos == null || annos.length==0){
				if(is_select) {
					// The checks run in a fixed order, so a type that implements several option
					// interfaces is taken as the first match, starting with PageOption.
					if(PageOption.class.isAssignableFrom(para_cls)) {
						pageOption = (PageOption)args[0];
					} else if(OrderOption.class.isAssignableFrom(para_cls)) {
						orderOption = (OrderOption)args[0];
					}else if(GroupOption.class.isAssignableFrom(para_cls)){
						groupOption = (GroupOption)args[0];
					}else if(FieldList.class.isAssignableFrom(para_cls)){
						fieldList = (FieldList)args[0];
					}else if(QueryOption[].class.isAssignableFrom(para_cls)) {
                        QueryOption[] options;
                        try {
                            // A failed cast is reported as PARAM_INCORRECT with the method name
                            // and the declared parameter type name, with the original exception
                            // attached.
                            options = (QueryOption[]) args[0];
                        } catch(RuntimeException e) {
                            throw new DaoException(InterceptError.PARAM_INCORRECT,
                                    method.getName(), para_cls.getName(), e);
                        }
						// Null entries are skipped, an entry matching none of the four classes is
						// ignored, and a later entry of a kind replaces an earlier one without any
						// duplicate check.
						for(QueryOption option : options) {
							if(option != null){
								if(option.getClass().isAssignableFrom(GroupOption.class)){
									groupOption = (GroupOption)option;
								} else  if(option.getClass().isAssignableFrom(OrderOption.class)){
									orderOption = (OrderOption)option;
								} else  if(option.getClass().isAssignableFrom(PageOption.class)){
									pageOption = (PageOption)option;
								} else  if(option.getClass().isAssignableFrom(FieldList.class)){
									fieldList = (FieldList)option;
								}
							}
						}
					} else {
						pm = new ParameterMap(args[0]);
					}
				} else {
					pm = new ParameterMap(args[0]);
				}
			}else {
				// Each Parameter annotation adds one named value, and other annotation types are
				// ignored; an annotated single argument is never treated as an option.
				for (Annotation anno : annos) {
                    if(anno instanceof Parameter){
                        // The reserved DYN_PARAMS_MAP name marks a map whose entries are merged
                        // into the parameters; a null map adds nothing.
                        if(PersistConstants.ParamName.DYN_PARAMS_MAP.equals(((Parameter)anno).name())) {
                            Map<String, Object> map = (Map<String, Object>)args[i];
                            if(map != null) {
                                pm.putAll(map);
                            }
                        } else {
                            // The value is stored under the annotation's name together with the
                            // declared type; for example, @Parameter(name="id") Long id puts the
                            // argument under key "id" with type Long.
                            pm.put(((Parameter)anno).name(), args[i], para_cls);
                        }
                    }
                }
			}
		}else {
			// With two or more arguments, annotated parameters feed the map first. Unannotated
			// ones are matched as options, and an unannotated argument of any other type
			// contributes nothing to the query.
			for(Class<?> para_cls : method.getParameterTypes()) {
				Annotation[] annos = method.getParameterAnnotations()[i];
                if(annos != null && annos.length != 0) {
                    for (Annotation anno : annos) {
                        if(anno instanceof Parameter){
                            if(PersistConstants.ParamName.DYN_PARAMS_MAP.equals(((Parameter)anno).name())) {
                                Map<String, Object> map = (Map<String, Object>)args[i];
                                if(map != null) {
                                    pm.putAll(map);
                                }
                            } else {
                                pm.put(((Parameter)anno).name(), args[i], para_cls);
                            }
                        }
                    }
				} else if(PageOption.class.isAssignableFrom(para_cls)) {
					// For example, a PageOption on a method without Select fails with
					// MISUSE_PAGEOPTION, and a second PageOption parameter fails with
					// DUPLICATED_PAGEOPTION.
					if(!is_select) {
						throw new DaoException(InterceptError.MISUSE_PAGEOPTION, method.getName());
					} else if(pageOption != null) {
						throw new DaoException(InterceptError.DUPLICATED_PAGEOPTION, method.getName());
					} else {
						pageOption = (PageOption)args[i];
					}
				} else if(OrderOption.class.isAssignableFrom(para_cls)) {
					if(!is_select) {
						throw new DaoException(InterceptError.MISUSE_ORDEROPTION, method.getName());
					} else if(orderOption != null) {
						throw new DaoException(InterceptError.DUPLICATED_ORDEROPTION, method.getName());
					} else {
						orderOption = (OrderOption)args[i];
					}
				} else if(FieldList.class.isAssignableFrom(para_cls)) {
					// FieldList and GroupOption have no select or duplicate check, so a later
					// parameter of the same kind overwrites an earlier one.
					fieldList = (FieldList)args[i];
				} else if(GroupOption.class.isAssignableFrom(para_cls)) {
					groupOption = (GroupOption)args[i];
				} else if(QueryOption[].class.isAssignableFrom(para_cls)) {
                    QueryOption[] options;
                    try {
                        options = (QueryOption[]) args[i];
                    } catch(RuntimeException e) {
                        throw new DaoException(InterceptError.PARAM_INCORRECT,
                                method.getName(), para_cls.getName(), e);
                    }
                    // Entries from the array can replace options already set by earlier
                    // parameters, and the duplicate checks above do not apply to them.
                    for(QueryOption option : options) {
                        if(option != null){
                            if(option.getClass().isAssignableFrom(GroupOption.class)){
                                groupOption = (GroupOption)option;
                            } else  if(option.getClass().isAssignableFrom(OrderOption.class)){
                                orderOption = (OrderOption)option;
                            } else  if(option.getClass().isAssignableFrom(PageOption.class)){
                                pageOption = (PageOption)option;
                            } else  if(option.getClass().isAssignableFrom(FieldList.class)){
                                fieldList = (FieldList)option;
                            }
                        }
                    }
                }
				// Incremented once per declared parameter, so args[i] and the annotation array
				// stay aligned with para_cls.
				i++;
			}
		}

		// The query's own configured processor wins. Otherwise the factory for the query language
		// builds one from the query type, the method's return type and, for a select, the
		// annotation's rtnTypeParameter.
		ResultProcessor rp = qry.getResultProcessor();
		if(rp == null) {
			rp = resProFactory.getInstance(qry.getQueryLanguage()).getResultProcessor(
					qry.getType(), method.getReturnType(),
					is_select ? method.getAnnotation(Select.class).rtnTypeParameter() : null);
		}

		// The result processor collects the output during execution, so its result is read only
		// after this call returns.
		qry.execute(pm, pageOption, groupOption, orderOption, fieldList, rp);
		Object res = rp.getResult();
		//A null result for a primitive return type is returned as the type's default value (0 or false)
		if(res == null && method.getReturnType().isPrimitive() && method.getReturnType() != void.class) {
			// A one-element array of the primitive type holds that type's default value, and
			// Array.get returns it boxed.
			return Array.get(Array.newInstance(method.getReturnType(), 1), 0);
		} else {
			return res;
		}
	}
}
