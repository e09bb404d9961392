-- Test data for ItemSetMySqlTest: the bookmarks database, its user and tables User, participant, Community.
-- Run as the MariaDB administrator: mysql < 009_decisiontree/src/test/resources/bookmarks.sql
CREATE DATABASE IF NOT EXISTS bookmarks;
CREATE USER IF NOT EXISTS 'bookmarks'@'localhost' IDENTIFIED BY 'bookmarks';
GRANT ALL PRIVILEGES ON bookmarks.* TO 'bookmarks'@'localhost';
USE bookmarks;

DROP TABLE IF EXISTS participant;
DROP TABLE IF EXISTS User;
DROP TABLE IF EXISTS Community;

CREATE TABLE User (id INT PRIMARY KEY, email VARCHAR(100) NOT NULL, country VARCHAR(50), bookmarks INT);
CREATE TABLE Community (id INT PRIMARY KEY, name VARCHAR(100) NOT NULL);
CREATE TABLE participant (idUser INT NOT NULL, idCommunity INT NOT NULL, PRIMARY KEY (idUser, idCommunity));

INSERT INTO User VALUES
  (1, 'ana@example.org', 'Brasil', 120),
  (2, 'bruno@example.org', 'Brasil', 15),
  (3, 'carla@example.org', 'Portugal', 64),
  (4, 'davi@example.org', 'Brasil', 8),
  (5, 'eva@example.org', 'Portugal', 230);
INSERT INTO Community VALUES (1, 'Java'), (2, 'Culinaria'), (3, 'Fotografia');
INSERT INTO participant VALUES (1, 1), (2, 1), (3, 2), (4, 2), (5, 3), (1, 3);
