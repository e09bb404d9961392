package br.usp.ime.pictware.business.util.dao;

/**
 * Interface base a todas as classes de acesso a dados (DAOs)
 * 
 * Obs.: nenhum método deve especificar uma exceção lançada. As implementações
 * de acesso a dados não devem lançar exceções para as camadas superiores.
 * 
 */
public interface DAO {}
