-- Content of expo SZBSOB111N in Russian (content-en.sql holds the same ids in English).

INSERT INTO android_metadata VALUES ('ru_RU');

INSERT INTO companies VALUES (1, 'Технопром', 'comp1.png', 1, 1);
INSERT INTO companies VALUES (2, 'Северный металл', 'comp2.png', 0, 0);
INSERT INTO companies VALUES (3, 'Интеллект Софт', 'comp3.png', 0, 1);
INSERT INTO companies VALUES (4, 'Облачные системы', 'comp4.png', 0, 0);

INSERT INTO categories VALUES (10, 6, 0, 'Компании');
INSERT INTO categories VALUES (11, 4, 10, 'Промышленность');
INSERT INTO categories VALUES (12, 4, 10, 'Информационные системы');

INSERT INTO cat_to_comp VALUES (10, 1);
INSERT INTO cat_to_comp VALUES (10, 2);
INSERT INTO cat_to_comp VALUES (10, 3);
INSERT INTO cat_to_comp VALUES (10, 4);
INSERT INTO cat_to_comp VALUES (11, 1);
INSERT INTO cat_to_comp VALUES (11, 2);
INSERT INTO cat_to_comp VALUES (12, 3);
INSERT INTO cat_to_comp VALUES (12, 4);

INSERT INTO pavilions VALUES ('A1', 1, 101, 'SZBSOB111N', 'Павильон A1');
INSERT INTO pavilions VALUES ('A2', 1, 102, 'SZBSOB111N', 'Павильон A2');
INSERT INTO pavilions VALUES ('B1', 2, 201, 'SZBSOB111N', 'Павильон B1, второй этаж');

INSERT INTO pav_to_comp VALUES ('A1', 1, 1, 'SZBSOB111N');
INSERT INTO pav_to_comp VALUES ('A1', 1, 2, 'SZBSOB111N');
INSERT INTO pav_to_comp VALUES ('A2', 1, 3, 'SZBSOB111N');
INSERT INTO pav_to_comp VALUES ('B1', 2, 4, 'SZBSOB111N');

INSERT INTO ev_themes VALUES (1, 'Энергетика', -13730510);
INSERT INTO ev_themes VALUES (2, 'Цифровые решения', -15374912);

-- 16 and 17 June 2026, times in UTC.
INSERT INTO ev_dates VALUES (1, 'Открытие выставки', 'Торжественное открытие и обход павильонов.',
    1781604000, 1781609400, '', '06.16.2026', 'Энергетика');
INSERT INTO ev_dates VALUES (2, 'Цифровые двойники заводов', 'Как модель завода помогает планировать выпуск продукции.',
    1781618400, 1781623800, '', '06.16.2026', 'Цифровые решения');
INSERT INTO ev_dates VALUES (3, 'Энергия ветра и солнца', 'Возобновляемая энергетика для промышленных площадок.',
    1781694000, 1781697600, '', '06.17.2026', 'Энергетика');
INSERT INTO ev_dates VALUES (4, 'Роботы на производстве', 'Промышленные роботы: от сварки до склада.',
    1781708400, 1781713800, '', '06.17.2026', 'Цифровые решения');

INSERT INTO theme_to_ev VALUES (1, 1);
INSERT INTO theme_to_ev VALUES (2, 2);
INSERT INTO theme_to_ev VALUES (1, 3);
INSERT INTO theme_to_ev VALUES (2, 4);

INSERT INTO speakers VALUES (1, 'Иван Петров', 'Генеральный директор компании «Технопром»', 'sp1.png');
INSERT INTO speakers VALUES (2, 'Мария Смирнова', 'Главный инженер компании «Интеллект Софт»', 'sp2.png');
INSERT INTO speakers VALUES (3, 'Алексей Кузнецов', 'Профессор, специалист по промышленной автоматике', 'sp3.png');

INSERT INTO info_categories VALUES (1, 0, 3, '', 'О выставке', 1);
INSERT INTO info_categories VALUES (2, 0, 0, 'contacts.html', 'Контакты', 2);
INSERT INTO info_categories VALUES (3, 1, 0, 'getting_there.html', 'Как добраться', 1);
INSERT INTO info_categories VALUES (4, 1, 0, 'opening_hours.html', 'Часы работы', 2);
INSERT INTO info_categories VALUES (5, 1, 1, '', 'Посетителям', 3);
INSERT INTO info_categories VALUES (6, 5, 0, 'parking.html', 'Парковка', 1);

INSERT INTO ads VALUES ('ad_technoprom.png', 1, -1, '', 1);
INSERT INTO ads VALUES ('ad_expo.png', -1, -1, 'https://example.org/', 2);

INSERT INTO comp_search VALUES ('Технопром', 'Станки с числовым управлением и промышленное оборудование.', '4', 1);
INSERT INTO comp_search VALUES ('Северный металл', 'Металлопрокат и литьё для машиностроения.', '4', 2);
INSERT INTO comp_search VALUES ('Интеллект Софт', 'Программы для управления заводами и цифровые двойники.', '4', 3);
INSERT INTO comp_search VALUES ('Облачные системы', 'Облачные серверы и хранение данных для промышленности.', '4', 4);

INSERT INTO event_search VALUES ('Открытие выставки', 'Торжественное открытие и обход павильонов.', 'Иван Петров', 'Технопром', 1);
INSERT INTO event_search VALUES ('Цифровые двойники заводов', 'Как модель завода помогает планировать выпуск продукции.', 'Мария Смирнова', 'Интеллект Софт', 2);
INSERT INTO event_search VALUES ('Энергия ветра и солнца', 'Возобновляемая энергетика для промышленных площадок.', 'Иван Петров, Алексей Кузнецов', 'Северный металл', 3);
INSERT INTO event_search VALUES ('Роботы на производстве', 'Промышленные роботы: от сварки до склада.', 'Алексей Кузнецов', 'Облачные системы', 4);
