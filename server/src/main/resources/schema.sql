CREATE TABLE IF NOT EXISTS award_pool (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  event_code INT NOT NULL,
  price INT NOT NULL,
  award_code VARCHAR(64),
  host VARCHAR(64),
  uid BIGINT,
  status INT NOT NULL DEFAULT 0,
  user_name VARCHAR(64),
  phone VARCHAR(32),
  address VARCHAR(255),
  KEY idx_award_pool_event (event_code, status),
  KEY idx_award_pool_code (award_code),
  KEY idx_award_pool_host (host)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS award_user (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uid BIGINT NOT NULL,
  bid BIGINT NOT NULL,
  event_code INT NOT NULL,
  rel_num INT NOT NULL DEFAULT 0,
  award_num INT NOT NULL DEFAULT 0,
  award1 VARCHAR(64),
  award2 VARCHAR(64),
  award3 VARCHAR(64),
  award4 VARCHAR(64),
  award5 VARCHAR(64),
  award6 VARCHAR(64),
  award7 VARCHAR(64),
  award8 VARCHAR(64),
  award9 VARCHAR(64),
  award10 VARCHAR(64),
  start_time DATETIME,
  end_time DATETIME,
  UNIQUE KEY uk_award_user (uid, event_code)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS event_host_limit (
  action VARCHAR(64) NOT NULL,
  host VARCHAR(64) NOT NULL,
  num INT NOT NULL DEFAULT 0,
  PRIMARY KEY (action, host)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS baby (
  bid BIGINT NOT NULL PRIMARY KEY,
  relatives_num INT NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS operator_right (
  uid BIGINT NOT NULL,
  right_name VARCHAR(32) NOT NULL,
  PRIMARY KEY (uid, right_name)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS mall_user_coupon (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uid BIGINT NOT NULL,
  title VARCHAR(255),
  name VARCHAR(255),
  des VARCHAR(255),
  value BIGINT,
  condition_value BIGINT,
  start_time DATETIME,
  days BIGINT,
  end_time DATETIME,
  create_time DATETIME NOT NULL,
  KEY idx_mall_user_coupon_uid (uid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS auto_form (
  form_id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  title VARCHAR(255),
  create_time DATETIME NOT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS auto_form_item (
  item_id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  form_id BIGINT NOT NULL,
  title VARCHAR(255),
  type INT,
  item_order INT,
  option_ids VARCHAR(1024),
  KEY idx_auto_form_item_form (form_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS auto_form_option (
  option_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  content VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS auto_form_result (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  form_id BIGINT NOT NULL,
  uid BIGINT,
  item_id BIGINT NOT NULL,
  option_id BIGINT,
  value TEXT,
  KEY idx_auto_form_result_form (form_id, uid)
) DEFAULT CHARSET=utf8mb4;
