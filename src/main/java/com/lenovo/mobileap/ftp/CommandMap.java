/*
 * Pairs a command name with the CommandManager subclass that handles it. getCommand returns the
 * class itself rather than an instance.
 */
package com.lenovo.mobileap.ftp;

public class CommandMap {
	String name;
	protected Class<? extends CommandManager> cmdClass;
	
	public CommandMap( String name, Class<? extends CommandManager> cmdClass){
		this.name=name; 
		this.cmdClass=cmdClass;
	}
	
	public Class<? extends CommandManager> getCommand() {
		return cmdClass;
	}
	
	public void setCommand( Class<? extends CommandManager> cmdClass) {
		this.cmdClass = cmdClass;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName( String name) {
		this.name = name;
	}
}
