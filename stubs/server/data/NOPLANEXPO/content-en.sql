-- Content of expo NOPLANEXPO in English: a pack with no map data (no pavilions).

INSERT INTO android_metadata VALUES ('en_US');

INSERT INTO companies VALUES (1, 'Technoprom', 'comp1.png', 1, 1);
INSERT INTO categories VALUES (10, 6, 0, 'Companies');
INSERT INTO cat_to_comp VALUES (10, 1);
