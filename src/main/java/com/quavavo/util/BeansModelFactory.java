/*
 * Fills JavaBeans from maps by reflection, either through CommonUtil property setters or through a
 * JMX RequiredModelMBean wrapped around the bean. createModelMBean pairs get/is getters with set
 * setters by name to form attributes, and turns each public method not declared by Object into an
 * operation. mapToObject then sets each map entry as an MBean attribute, retrying under a
 * camel-case name. createObjectWithAttributeMaping instantiates a class and fills it through
 * mapBasicBeanAttribute, which recurses into nested ResultMap values and falls back to string
 * values when no setter matches. invokeMethod picks the overload whose parameter types accept the
 * runtime classes of the arguments.
 */
package com.quavavo.util;

import com.quavavo.jdbc2orm.ResultMap;

import java.beans.Introspector;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.Descriptor;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.ReflectionException;
import javax.management.RuntimeOperationsException;
import javax.management.modelmbean.DescriptorSupport;
import javax.management.modelmbean.InvalidTargetObjectTypeException;
import javax.management.modelmbean.ModelMBean;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanInfo;
import javax.management.modelmbean.ModelMBeanInfoSupport;
import javax.management.modelmbean.ModelMBeanOperationInfo;
import javax.management.modelmbean.RequiredModelMBean;

public final class BeansModelFactory {
    public static ModelMBean createModelMBean(Object theBean) 
        throws IntrospectionException, MBeanException, RuntimeOperationsException, InstanceNotFoundException, InvalidTargetObjectTypeException {
        // getMethods returns public methods, inherited ones included.
        Method[] methods = theBean.getClass().getMethods();
        
        List<Method> operations = new ArrayList<Method>();
        List<Method> getters = new ArrayList<Method>();
        Map<String, Method> setters = new HashMap<String,Method>();

        for (Method method : methods) {
            // We're not interested if the method comes from Object.class
            if (method.getDeclaringClass().equals(Object.class)) {
                continue;
            }
            if (method.getName().matches("^(get|is).+") && !method.getName().equals("get") && !method.getName().equals("getClass")
                    && method.getParameterTypes().length == 0 && method.getReturnType() != Void.TYPE) {
                getters.add(method);
            }
        	// Setters are keyed by name only, so overloads of one setter name overwrite each other
        	// and only the last one seen is kept.
        	if (method.getName().matches("^(set).+") && !method.getName().equals("set")
                    && method.getParameterTypes().length == 1 && method.getReturnType().equals(Void.TYPE)) {
                setters.put(method.getName(), method);
            }
            // Getters and setters are added as operations too; the getMethod and setMethod
            // descriptors made by makeAttribute name these operations.
            operations.add(method);
        }

        List<ModelMBeanAttributeInfo> attrinfo = new ArrayList<ModelMBeanAttributeInfo>();
        for (Method getter : getters) {
            // Strips the prefix: "getName" gives "Name" and "isActive" gives "Active".
            String attrName = (getter.getName().substring(0,3).equalsIgnoreCase("get")) ? getter.getName().substring(3) : getter.getName().substring(2);
            String setterMethod = "set" + attrName;
            // The setter is removed even when its type mismatches, so the map ends up holding only
            // setters with no getter. A mismatched setter is dropped, not made write-only.
            Method setter = setters.remove(setterMethod);
            if (setter != null && !getter.getReturnType().equals(setter.getParameterTypes()[0])) {
                System.err.println("Warning: setter " + setter.getName() + " doesn't have the expected type: setter ignored.");
                setter = null;
            }
            attrinfo.add(makeAttribute(getter, setter));
        }

        // Each leftover setter becomes a write-only attribute.
        for (Method setter : setters.values()) {
            System.err.println("Warning: setter " + setter.getName() + " has no corresponding getter!");
            attrinfo.add(makeAttribute(null, setter));
        }

        ModelMBeanAttributeInfo[] attrs = attrinfo.toArray(
                new ModelMBeanAttributeInfo[attrinfo.size()]);

        int opcount = operations.size();
        ModelMBeanOperationInfo[] ops = new ModelMBeanOperationInfo[opcount];
        for (int i = 0; i < opcount; i++) {
            Method m = operations.get(i);
            ops[i] = new ModelMBeanOperationInfo(m.getName(), m);
        }
        
        // create mbeans with resolved attr and operation info
        ModelMBeanInfo mmbi = new ModelMBeanInfoSupport(theBean.getClass().getName(),
        		theBean.getClass().getName(), attrs, null, ops, null);

        ModelMBean mmb = new RequiredModelMBean(mmbi);
        // "ObjectReference" has RequiredModelMBean invoke the operations directly on theBean.
        mmb.setManagedResource(theBean, "ObjectReference");        
		return mmb;
	}

	/**
	 * Introspector.decapitalize turns "Name" into "name" but leaves "URL" as it is, because its
	 * first two letters are both capitals. Either argument may be null, but not both.
	 */
	private static ModelMBeanAttributeInfo makeAttribute(Method getter, Method setter) throws IntrospectionException {
        String attrName;
        if (getter != null) {
            String getterName = getter.getName();
            attrName = Introspector.decapitalize(getterName.substring(0, 3).equalsIgnoreCase("get") ? getterName.substring(3) : getterName.substring(2));
        } else {
            attrName = Introspector.decapitalize(setter.getName().substring(3));
        }
        List<String> descriptors = new ArrayList<String>();
        descriptors.add("name=" + attrName);
        descriptors.add("descriptorType=attribute");
        if (getter != null) {
            descriptors.add("getMethod=" + getter.getName());
        }
        if (setter != null) {
            descriptors.add("setMethod=" + setter.getName());
        }
        Descriptor attrD = new DescriptorSupport(
                descriptors.toArray(
                    new String[descriptors.size()]));
        return new ModelMBeanAttributeInfo(attrName, attrName, getter, setter, attrD);
    }

    /**
     * newInstance needs an accessible no-argument constructor. Every other failure is caught by
     * the Throwable clause and rewrapped, including a BeanMappingException thrown during mapping.
     */
    @SuppressWarnings("unchecked")
    public static Object createObjectWithAttributeMaping(Map o, Class bean) 
    throws BeanMappingException 
	{
    	Object theBean = null;
		try
		{
			theBean = bean.newInstance();
            mapBasicBeanAttribute(o, theBean);
	    	return theBean;
		}
		catch (InstantiationException ex)
		{
        	throw new BeanMappingException("SimpleFX: Default Constructor for " + bean.getName() + " Not Found!", ex);
		}
		catch (IllegalAccessException ex) {
			throw new BeanMappingException("SimpleFX: Class " + bean.getName() + " is private!", ex);
		}
		catch(Throwable ex) {
			throw new BeanMappingException("SimpleFX: Invocation Error!", ex);
		}
	}

    /**
	 * Old Invoke method becoz invoked method must Strictly follow the same
	 * Parameter Class.
     * @param obj
     * @param methodName
     * @param param
     * @return
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    public static Object oldInvokeMethod(Object obj, String methodName, Object... param) 
    	throws NoSuchMethodException, IllegalAccessException,  IllegalArgumentException, InvocationTargetException	
	{
		// Looks up the method by the exact runtime class of each argument, so an Integer argument
		// does not match an int parameter. A null argument throws NullPointerException at
		// getClass.
		Class bean = obj.getClass();

 		List<Class> classType = new ArrayList<Class>();
		for (Object o : param)
		{
			classType.add(o.getClass());
        }
        	
		Method m = bean.getMethod(methodName, classType.toArray(new Class[classType.size()]));
		
		return m.invoke(obj, param);
	}
	
    
    /**
     * Invoke or Activate a bean method
     * @param obj
     * @param methodName
     * @param param
     * @return
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
	static public Object invokeMethod(Object obj, String methodName, Object... param) throws NoSuchMethodException, IllegalAccessException,  IllegalArgumentException, InvocationTargetException	
	{
		// If no public method has this name and argument count, message stays null and the method
		// returns null without throwing.
		Object result = null;
		Class bean = obj.getClass();
		Method[] methods = bean.getMethods();
		int count = methods.length;
		String message = null;
		methods:
		for (int index = 0; index < count; index++)
		{
			Method m = methods[index];
			if (!m.getName().equals(methodName) || m.getParameterTypes().length != param.length) continue;
			// Each argument's class must equal or be assignable to the parameter type, a primitive
			// one taken as its wrapper; otherwise the next overload is tried.
			for (int i = 0; i < m.getParameterTypes().length; i++)
			{
				// wrap maps a primitive to its wrapper, so methodType(int.class) gives
				// Integer.class and an Integer argument fits an int parameter. Reference types
				// stay the same, so subclass arguments are accepted too.
				if (!m.getParameterTypes()[i].equals(param[i].getClass()) && !MethodType.methodType(m.getParameterTypes()[i]).wrap().returnType().isAssignableFrom(param[i].getClass()))
				{
					message = "Method " + methodName + "(";
					for (int j = 0; j < param.length; j++)
					{
						message += param[j].getClass().getName() + ( (j+1 < param.length) ? "," : "");
					}
					message += ")";
					continue methods;
				}
			}
			result = m.invoke(obj, param);
			// Clears the mismatch text left by an earlier overload, so a later match succeeds
			// instead of throwing.
			message = null;
			break;
		}
		if (message != null) throw new NoSuchMethodException(message);
		return result;		
	}
	
	/**
	 * String values first go through CommonUtil.getNumberOrString. A nested ResultMap is built
	 * into a new object of the class of the property's current value, so that property must
	 * already be non-null. If it is null, result.getClass() throws NullPointerException, and the
	 * empty catch skips the entry silently.
	 */
	static public void mapBasicBeanAttribute(Map o, Object theBean)
    {
		for (String key : (String[])o.keySet().toArray(new String[o.keySet().size()]))
    	{
    		try
            {
    			try
            	{
    				Object obj = o.get(key);
    				if (obj instanceof String)
    					obj = CommonUtil.getNumberOrString(obj.toString(),false);	    			
    				if (obj instanceof ResultMap) {
    					Object result = CommonUtil.getBeanPropertyValue(theBean, key);
    					obj = createObjectWithAttributeMaping((Map)obj, result.getClass());    					
    				}
    				CommonUtil.setBeanPropertyValue(theBean, key, obj);
            	}	
				catch(NoSuchMethodException e) {
					try {
	    				// This fallback uses the raw map value, not the converted one.
	    				Object value = o.get(key); 
	    				String result = null;
	    				if (value instanceof byte[]) {
	    					result = new String((byte[])value);
	    				} else if (value instanceof Number) {
	    					// Numbers are written without grouping and with the default locale's
	    					// separators; the default maximum of three fraction digits gives
	    					// "1234567.5" for 1234567.5 and "1.235" for 1.23456.
	    					NumberFormat nf = NumberFormat.getInstance();
	    					nf.setGroupingUsed(false);
	    					nf.setMinimumFractionDigits(0);
	    					result = nf.format(value);
	    				} else if (value instanceof Date) {
	    					// Formats as "yyyy-MM-dd HH:mm:ss".
	    					result = String.format("%1$tF %1$tT", value);
	    				} else {
	    					try {
		    					result = (String) value;
	    					} catch(ClassCastException ce) {
		    					result = value.toString();	    						
	    					}
	    				}
	    				CommonUtil.setBeanPropertyValue(theBean, key, result);	    				
					} catch(NoSuchMethodException ne) {
						// A null value throws NullPointerException here; the outer catch swallows
						// it, so the entry is skipped.
						String message = "SimpleFX: [Warning] Setter for " + key + "(" + o.get(key).getClass().getName() + ") doesn't exist!";
		    			System.out.println(message);
					}
				}
            }
            catch (NullPointerException e)
            {
            }	            		
            catch (Exception e) {
	    		// Any other exception stops the mapping. Entries already set stay on the bean.
	    		String message = "SimpleFX: Encounter an Exception during mapping attribute to object!";		    			
	    		throw new BeanMappingException(message,e);
            }
    	}
    }
	/**
	 * An array with one element is unwrapped, so ["Bob"] sets "Bob", while longer arrays stay
	 * arrays. An empty array, a primitive array or a null value throws out of this method.
	 */
	static public void mapToObject(Map map, ModelMBean mmb) 
		throws InstantiationException, IllegalAccessException,BeanMappingException,InvalidAttributeValueException, MBeanException, ReflectionException
    {
    	String[] keys = (String[]) map.keySet().toArray(new String[0]);
    	Object value;
    	String sKeys = "";
    	for (String key : keys)
    	{
    		//checking whether data is an array or not.
        	if (map.get(key).getClass().isArray())  {
        		
        		Object  values[] = (Object[])map.get(key);
        		
        		if (values.length > 1) value = values;
        		else 	value = values[0];
        	} else 
        		value = map.get(key);
        	
        	Attribute att = new javax.management.Attribute(key, value);
    		try {
    			mmb.setAttribute(att);
    		} catch(AttributeNotFoundException e) {
    			try {
	    			// Snake case becomes camel case: "first_name" becomes "FirstName", then
	    			// decapitalize gives "firstName". An empty segment, as in "a__b", makes
	    			// charAt(0) throw StringIndexOutOfBoundsException.
	    			String[] skeys = key.split("_");
	    			sKeys = "";
	    			for (String skey : skeys) {
	    				sKeys += Character.toString(skey.charAt(0)).toUpperCase() + skey.substring(1);
	    			}
	    			sKeys = Introspector.decapitalize(sKeys);
					att = new javax.management.Attribute(sKeys, value);
					try {
		    			mmb.setAttribute(att);						
					} catch(RuntimeOperationsException ex) {
						try {
		        			// Retries with the original key and the raw map value, without
		        			// unwrapping arrays.
		        			att = new javax.management.Attribute(key, map.get(key));
							mmb.setAttribute(att);
						} catch(AttributeNotFoundException ex2) {
			    			System.out.println("Warning: No attribute match for " + key + ", parameter ignored.");					
						}
						
					}
    			} catch(AttributeNotFoundException ex) {
    				System.out.println("Warning: Attribute " + key + " not found, parameter ignored.");
    			}
    		} 
       	}		
    }
	/**
	 * Instantiation errors propagate as they are. Failures while building the MBean or mapping are
	 * wrapped in BeanMappingException.
	 */
	static public Object mapToObject(Map map, Class bean) 
		throws InstantiationException, IllegalAccessException,BeanMappingException
    {
    	Object theBean = bean.newInstance();
    	try {
    		ModelMBean mmb = createModelMBean(theBean);
    		mapToObject(map, mmb);
    	} catch (Exception e) {
			throw new BeanMappingException(e);
    	}
    	return theBean;
    }    
}
