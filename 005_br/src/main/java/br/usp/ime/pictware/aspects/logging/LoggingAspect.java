package br.usp.ime.pictware.aspects.logging;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class LoggingAspect {

	@Pointcut("execution(public * *(..))")
	private void anyPublicOperation() {
	} // pointcut
	
	@Pointcut("within(br.usp.ime.pictware.business..*)")
	private void inBusinessLayer() {
	} // pointcut
	
	@Pointcut("within(br.usp.ime.pictware.infraestrutura.persistencia..*)")
	private void inDataAccessLayer() {
	} // pointcut
	
	/**
	 * Wraps every public method executed in classes under the business or persistence packages.
	 */
	@Pointcut("anyPublicOperation() && (inBusinessLayer() || inDataAccessLayer())")
	private void loggableMethod() {
	} // pointcut
	
	@Around("loggableMethod()") // pointcut name in string form
	public Object doLogging(ProceedingJoinPoint pjp) throws Throwable {
		// get reference to class for this is where the logger is logging recs
		// (the declaring type, since static methods such as JPAUtil.getEntityManager have no target)
		Class clazz = pjp.getSignature().getDeclaringType();
		
		// get the name of the method being called
		String methodSignature = pjp.getSignature().toLongString();

		// setup the logger for the class we are getting recs for
		Logger logger = Logger.getLogger(clazz);
		// only attach the console appender once per logger
		if (!logger.getAllAppenders().hasMoreElements()) {
			// Elapsed ms, thread, level, logger name, NDC, message.
			ConsoleAppender appender = new ConsoleAppender( new PatternLayout( "%r [%t] %p %c %x - %m%n" ) );
			appender.setTarget("System.out");
			logger.addAppender(appender);
		}
		logger.setLevel(Level.ALL);
		
		// Log in the method call, and execute and get return value
		logger.info("Entering method " + methodSignature);
		Object retVal = pjp.proceed();
		// Logged only on normal return. An exception from proceed propagates without an exit line.
		logger.info("Exiting method " + methodSignature);
		
		return retVal;
	}
}
