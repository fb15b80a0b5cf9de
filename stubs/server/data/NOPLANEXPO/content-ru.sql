-- Content of expo NOPLANEXPO in Russian: a pack with no map data (no pavilions).

INSERT INTO android_metadata VALUES ('ru_RU');

INSERT INTO companies VALUES (1, 'Технопром', 'comp1.png', 1, 1);
INSERT INTO categories VALUES (10, 6, 0, 'Компании');
INSERT INTO cat_to_comp VALUES (10, 1);
