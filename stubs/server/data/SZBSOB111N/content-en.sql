-- Content of expo SZBSOB111N in English (the same ids as content-ru.sql).

INSERT INTO android_metadata VALUES ('en_US');

INSERT INTO companies VALUES (1, 'Technoprom', 'comp1.png', 1, 1);
INSERT INTO companies VALUES (2, 'Northern Metal', 'comp2.png', 0, 0);
INSERT INTO companies VALUES (3, 'Intellect Soft', 'comp3.png', 0, 1);
INSERT INTO companies VALUES (4, 'Cloud Systems', 'comp4.png', 0, 0);

INSERT INTO categories VALUES (10, 6, 0, 'Companies');
INSERT INTO categories VALUES (11, 4, 10, 'Industry');
INSERT INTO categories VALUES (12, 4, 10, 'Information systems');

INSERT INTO cat_to_comp VALUES (10, 1);
INSERT INTO cat_to_comp VALUES (10, 2);
INSERT INTO cat_to_comp VALUES (10, 3);
INSERT INTO cat_to_comp VALUES (10, 4);
INSERT INTO cat_to_comp VALUES (11, 1);
INSERT INTO cat_to_comp VALUES (11, 2);
INSERT INTO cat_to_comp VALUES (12, 3);
INSERT INTO cat_to_comp VALUES (12, 4);

INSERT INTO pavilions VALUES ('A1', 1, 101, 'SZBSOB111N', 'Pavilion A1');
INSERT INTO pavilions VALUES ('A2', 1, 102, 'SZBSOB111N', 'Pavilion A2');
INSERT INTO pavilions VALUES ('B1', 2, 201, 'SZBSOB111N', 'Pavilion B1, second floor');

INSERT INTO pav_to_comp VALUES ('A1', 1, 1, 'SZBSOB111N');
INSERT INTO pav_to_comp VALUES ('A1', 1, 2, 'SZBSOB111N');
INSERT INTO pav_to_comp VALUES ('A2', 1, 3, 'SZBSOB111N');
INSERT INTO pav_to_comp VALUES ('B1', 2, 4, 'SZBSOB111N');

INSERT INTO ev_themes VALUES (1, 'Energy', -13730510);
INSERT INTO ev_themes VALUES (2, 'Digital solutions', -15374912);

-- 16 and 17 June 2026, times in UTC.
INSERT INTO ev_dates VALUES (1, 'Exhibition opening', 'Opening ceremony and a walk through the pavilions.',
    1781604000, 1781609400, '', '06.16.2026', 'Energy');
INSERT INTO ev_dates VALUES (2, 'Digital twins of factories', 'How a model of the plant helps to plan its output.',
    1781618400, 1781623800, '', '06.16.2026', 'Digital solutions');
INSERT INTO ev_dates VALUES (3, 'Wind and solar power', 'Renewable energy for industrial sites.',
    1781694000, 1781697600, '', '06.17.2026', 'Energy');
INSERT INTO ev_dates VALUES (4, 'Robots in manufacturing', 'Industrial robots, from welding to the warehouse.',
    1781708400, 1781713800, '', '06.17.2026', 'Digital solutions');

INSERT INTO theme_to_ev VALUES (1, 1);
INSERT INTO theme_to_ev VALUES (2, 2);
INSERT INTO theme_to_ev VALUES (1, 3);
INSERT INTO theme_to_ev VALUES (2, 4);

INSERT INTO speakers VALUES (1, 'Ivan Petrov', 'Chief executive of Technoprom', 'sp1.png');
INSERT INTO speakers VALUES (2, 'Maria Smirnova', 'Chief engineer of Intellect Soft', 'sp2.png');
INSERT INTO speakers VALUES (3, 'Alexey Kuznetsov', 'Professor of industrial automation', 'sp3.png');

INSERT INTO info_categories VALUES (1, 0, 3, '', 'About the exhibition', 1);
INSERT INTO info_categories VALUES (2, 0, 0, 'contacts.html', 'Contacts', 2);
INSERT INTO info_categories VALUES (3, 1, 0, 'getting_there.html', 'Getting there', 1);
INSERT INTO info_categories VALUES (4, 1, 0, 'opening_hours.html', 'Opening hours', 2);
INSERT INTO info_categories VALUES (5, 1, 1, '', 'For visitors', 3);
INSERT INTO info_categories VALUES (6, 5, 0, 'parking.html', 'Parking', 1);

INSERT INTO ads VALUES ('ad_technoprom.png', 1, -1, '', 1);
INSERT INTO ads VALUES ('ad_expo.png', -1, -1, 'https://example.org/', 2);

INSERT INTO comp_search VALUES ('Technoprom', 'Numerically controlled machine tools and industrial equipment.', '4', 1);
INSERT INTO comp_search VALUES ('Northern Metal', 'Rolled metal and castings for machine building.', '4', 2);
INSERT INTO comp_search VALUES ('Intellect Soft', 'Software to run factories, and digital twins.', '4', 3);
INSERT INTO comp_search VALUES ('Cloud Systems', 'Cloud servers and data storage for industry.', '4', 4);

INSERT INTO event_search VALUES ('Exhibition opening', 'Opening ceremony and a walk through the pavilions.', 'Ivan Petrov', 'Technoprom', 1);
INSERT INTO event_search VALUES ('Digital twins of factories', 'How a model of the plant helps to plan its output.', 'Maria Smirnova', 'Intellect Soft', 2);
INSERT INTO event_search VALUES ('Wind and solar power', 'Renewable energy for industrial sites.', 'Ivan Petrov, Alexey Kuznetsov', 'Northern Metal', 3);
INSERT INTO event_search VALUES ('Robots in manufacturing', 'Industrial robots, from welding to the warehouse.', 'Alexey Kuznetsov', 'Cloud Systems', 4);
