-- Content of expo TECHFORUM1 in English: an expo whose programme is not announced yet (no events).

INSERT INTO android_metadata VALUES ('en_US');
