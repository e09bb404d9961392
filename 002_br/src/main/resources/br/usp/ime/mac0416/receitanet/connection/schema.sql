create table if not exists Ingredient_Type (
	id bigint primary key,
	name varchar(255),
	description varchar(1000),
	measurement_unit int
);

create table if not exists Recipe (
	id bigint primary key,
	name varchar(255),
	preparation varchar(10000),
	short_description varchar(1000),
	time bigint
);

create table if not exists Ingredient (
	id bigint primary key,
	type bigint,
	quantity double precision,
	recipe bigint
);
