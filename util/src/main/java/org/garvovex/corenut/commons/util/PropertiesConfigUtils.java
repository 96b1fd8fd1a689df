/*
 * Loads key-value settings from a properties file into one shared instance created when the class
 * loads. Each lookup compares the file's modification time with the time recorded at the last
 * load, and reloads the file first when it is newer. If the file is missing or cannot be read, the
 * properties stay empty and lookups return null.
 */
package org.garvovex.corenut.commons.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class PropertiesConfigUtils {
	// 配置文件路径可由系统属性corenut.config指定
	private String fileName = System.getProperty("corenut.config", "D:\\work\\corenut-commons\\config.properties");
	private File configFile;
	/**
	 * File.lastModified value from the last load, which is 0 if the file did not exist then.
	 */
	private long lastModifyTime;
	private Properties props;
	private static final PropertiesConfigUtils instance = new PropertiesConfigUtils();
	
	
	private PropertiesConfigUtils(){
		if (null == fileName || "".equals(fileName.trim())){
			System.err.println("请传入正确的文件名!");
			throw new RuntimeException("请输入正确的文件名");
		}
		configFile = new File(fileName);
		lastModifyTime = configFile.lastModified();
		if (lastModifyTime == 0){
			System.err.println(fileName + "文件不存在");
		}
		props = new Properties();
		try (FileInputStream in = new FileInputStream(configFile)) {
			props.load(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	public static PropertiesConfigUtils getInstance(){
		return instance;
	}

	/**
	 * 获取配置文件中key对应的值
	 */
	public String getValueByKey(String key){
		long newLastModifyTime = configFile.lastModified();
		// reload the properties when the file has changed since the last load
		if (newLastModifyTime > lastModifyTime){
			// Cleared first so that keys deleted from the file stop resolving.
			props.clear();
			// Recorded before reading, so a failed read is not retried until the file changes
			// again.
			lastModifyTime = newLastModifyTime;
			try (FileInputStream in = new FileInputStream(configFile)) {
				props.load(in);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return props.getProperty(key);
	}
	
	public static void main(String[] args){
		PropertiesConfigUtils configUtils = PropertiesConfigUtils.getInstance();
		String name = configUtils.getValueByKey("name");
		System.out.println(name);
	}

}
