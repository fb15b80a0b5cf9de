-- Content of expo TECHFORUM1 in Russian: an expo whose programme is not announced yet (no events).

INSERT INTO android_metadata VALUES ('ru_RU');
