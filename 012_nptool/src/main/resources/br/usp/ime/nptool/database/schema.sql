-- Navigation Plan Repository of NPTool (table names as in NPDLConnection).
-- Identifiers come from the sequences <table>_seq (NPDLConnection.getNPNewIdentifier).

CREATE TABLE process (
    process_id BIGINT PRIMARY KEY,
    process_description VARCHAR(255) NOT NULL,
    service_description VARCHAR(1000)
);

-- Steps of every kind: 'A' action, 'R' rule, 'F' function, 'N' number,
-- 'O' operator, 'D' deadlock symbol, 'C' cancellation symbol.
CREATE TABLE step (
    step_id BIGINT PRIMARY KEY,
    step_description VARCHAR(255) NOT NULL,
    step_type CHAR(1) NOT NULL,
    execution_call VARCHAR(1000)
);

-- A process plan in prefix order; component_type 'P' points at a process,
-- any other type at a step.
CREATE TABLE navigation_plan (
    navigation_plan_id BIGINT PRIMARY KEY,
    process_id BIGINT NOT NULL REFERENCES process (process_id),
    component_id BIGINT NOT NULL,
    component_type CHAR(1) NOT NULL
);

CREATE TABLE process_instance (
    instance_id BIGINT PRIMARY KEY,
    process_id BIGINT NOT NULL REFERENCES process (process_id),
    user_name VARCHAR(255),
    request_date DATE,
    request_time TIME
);

CREATE TABLE navigation_plan_instance_log (
    instance_log_id BIGINT PRIMARY KEY,
    instance_id BIGINT NOT NULL,
    component_id BIGINT NOT NULL,
    execution_status CHAR(1) NOT NULL,
    initial_date DATE,
    initial_time TIME,
    final_date DATE,
    final_time TIME,
    returned_value VARCHAR(255)
);

CREATE TABLE actual_instance_steps (
    instance_id BIGINT NOT NULL,
    step_id BIGINT NOT NULL
);

-- Operators (ids as the Operator type codes), the deadlock and the cancellation symbol.
INSERT INTO step (step_id, step_description, step_type) VALUES (1, '.', 'O');
INSERT INTO step (step_id, step_description, step_type) VALUES (2, '+', 'O');
INSERT INTO step (step_id, step_description, step_type) VALUES (3, '||', 'O');
INSERT INTO step (step_id, step_description, step_type) VALUES (4, '|*', 'O');
INSERT INTO step (step_id, step_description, step_type) VALUES (5, '%', 'O');
INSERT INTO step (step_id, step_description, step_type) VALUES (6, '^', 'O');
INSERT INTO step (step_id, step_description, step_type) VALUES (7, '?*', 'O');
INSERT INTO step (step_id, step_description, step_type) VALUES (8, '?N', 'O');
INSERT INTO step (step_id, step_description, step_type) VALUES (9, '?F', 'O');
INSERT INTO step (step_id, step_description, step_type) VALUES (10, '%!', 'O');
INSERT INTO step (step_id, step_description, step_type) VALUES (11, '&', 'O');
INSERT INTO step (step_id, step_description, step_type) VALUES (12, '*', 'O');
INSERT INTO step (step_id, step_description, step_type) VALUES (13, '#', 'D');
INSERT INTO step (step_id, step_description, step_type) VALUES (14, '@', 'C');

CREATE SEQUENCE process_seq START WITH 1;
CREATE SEQUENCE step_seq START WITH 15;
CREATE SEQUENCE navigation_plan_seq START WITH 1;
CREATE SEQUENCE process_instance_seq START WITH 1;
CREATE SEQUENCE navigation_plan_instance_log_seq START WITH 1;
